package app.token;

import com.google.android.gms.common.internal.Objects;

/**
 * Holds a token string; two tokens are equal when their strings are equal.
 */
public class Token {

  private String value;

  public Token(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    // Accepts Token subclasses too. Equality and hashCode depend only on value, which may be null.
    if (!(o instanceof Token)) return false;
    Token other = (Token) o;
    return Objects.equal(this.value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("token", value).toString();
  }
}

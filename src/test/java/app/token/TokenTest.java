/*
 * Checks that Token equality, hash and text follow only the wrapped string, null included. A
 * subclass holding the same value is equal, while a plain String with that text is not.
 */
package app.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TokenTest {

  @Test
  public void equalityHashAndTextFollowTheValue() {
    Token token = new Token("abc");
    assertEquals(token, new Token("abc") {});
    assertEquals(token.hashCode(), new Token("abc").hashCode());
    assertNotEquals(token, new Token("abd"));
    assertNotEquals(token, "abc");
    assertNotEquals(token, new Token(null));
    assertEquals(new Token(null), new Token(null));
    assertEquals(new Token(null).hashCode(), new Token(null).hashCode());
    assertEquals("Token{token=abc}", token.toString());
  }
}

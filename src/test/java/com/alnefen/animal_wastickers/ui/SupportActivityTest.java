/*
 * Fills in and submits the form in SupportActivity against the class-wide test backend. It checks
 * that each field is validated as text is typed, that a submit marks only the first failing field,
 * and the two outcomes of a send. Sent messages are read back from the server's support list by
 * the list's size before the submit, because the shared server still holds messages from earlier
 * tests.
 */
package com.alnefen.animal_wastickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alnefen.animal_wastickers.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import support.Backend;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    @ClassRule
    public static final Backend backend = new Backend();
    private SupportActivity a;

    /**
     * Runs after every test, so a failing server set by one test is not passed on to the next one,
     * which shares the same server.
     */
    @After
    public void heal() {
        backend.server.setFailing(false);
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        // The error text of the layout, or null once the error has been cleared.
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    private void submitValid() {
        a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        type(R.id.support_input_email, "sam@example.org");
        type(R.id.support_input_name, "Sam");
        type(R.id.support_input_message, "Hello");
        a.findViewById(R.id.support_button).performClick();
    }

    @Test
    public void validInputIsSentThenToastAndClose() {
        int before = backend.server.getSupportMessages().size();
        submitValid();
        assertTrue(Host.pumpUntil(a::isFinishing, 5000));
        // The entry at the earlier size is the one this test sent.
        Map<String, String> sent = backend.server.getSupportMessages().get(before);
        // The three fields are joined so that a single assertion checks all of them.
        assertEquals("sam@example.org Sam Hello", sent.get("email") + " " + sent.get("name") + " " + sent.get("message"));
        assertEquals(a.getString(R.string.message_sended), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldsAreCheckedAsTyped() {
        a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        int[][] fields = {
                {R.id.support_input_email, R.id.support_input_layout_email},
                {R.id.support_input_name, R.id.support_input_layout_name},
                {R.id.support_input_message, R.id.support_input_layout_message}};
        // Each pair is a failing text followed by a passing one: an address with no ending after
        // the domain, then a full one; for name and message, two characters are too short and
        // three are enough.
        String[][] texts = {{"sam@example", "sam@example.org"}, {"ab", "abc"}, {"ab", "abc"}};
        for (int i = 0; i < 3; i++) {
            type(fields[i][0], texts[i][0]);
            // The error appears on setText alone, without a press of the button, so each field is
            // checked as its text changes.
            assertTrue(error(fields[i][1]) != null);
            type(fields[i][0], texts[i][1]);
            assertNull(error(fields[i][1]));
        }
    }

    @Test
    public void submitMarksAndFocusesTheFirstFailingField() {
        a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        int before = backend.server.getSupportMessages().size();
        type(R.id.support_input_email, "sam@example.org");
        // Only the email is filled in, so the name is the first field to fail. It gets the error
        // and the focus, while the message, also empty, stays unmarked.
        a.findViewById(R.id.support_button).performClick();
        assertEquals(a.getString(R.string.error_short_value), error(R.id.support_input_layout_name));
        assertTrue(a.findViewById(R.id.support_input_name).hasFocus());
        assertNull(error(R.id.support_input_layout_message));
        // Waits 300 ms so that a request, had one been sent, would already have reached the server
        // before the count is compared.
        Host.pump(300);
        assertEquals(before, backend.server.getSupportMessages().size());
    }

    @Test
    public void serverErrorShowsErrorToastAndStays() {
        backend.server.setFailing(true);
        submitValid();
        assertTrue(Host.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(a.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        // On an error the form stays open so the user can try again.
        assertFalse(a.isFinishing());
    }
}

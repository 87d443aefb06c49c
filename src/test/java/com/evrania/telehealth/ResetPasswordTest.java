/*
 * Tests the reset panel of the login screen. The reset button swaps the login layout for the reset
 * layout and the email is checked. A valid submit shows the server's message in an inline alert,
 * or in a dialog for an unknown email. Expected texts come from sending the same send_email
 * request through call.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/** Job 3: the reset panel of the login screen asks the server to send reset instructions. */
public class ResetPasswordTest extends AppDriver {

    private static Activity openResetPanel() {
        Activity login = launch();
        View root = login.getWindow().getDecorView();
        // The tap must swap the panels: reset visible, login gone.
        click(root, R.id.activity_login_reset_button);
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_reset_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.activity_login_layout).getVisibility());
        return login;
    }

    /**
     * The returned snackbar text matters only when the email is rejected.
     */
    private static String submit(Activity login, String email) {
        type(login.getWindow().getDecorView(), R.id.activity_reset_email, email);
        click(login.getWindow().getDecorView(), R.id.activity_reset_reset_button);
        return snackbar(login);
    }

    private static String serverAnswer(String email) {
        return call("POST", "passwords/send_email", "{\"email\":\"" + email + "\"}", null).get("message").getAsString();
    }

    @Test
    public void showsServerAnswerInResetPanel() {
        String email = signUp("Rosa", "Lind");
        Activity login = openResetPanel();
        View root = login.getWindow().getDecorView();
        submit(login, email);
        View alert = root.findViewById(R.id.activity_reset_pass_alert);
        // The server's answer arrives later, so the test waits for the alert to become visible.
        waitFor("the reset confirmation", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(serverAnswer(email), text(root, R.id.activity_reset_alert));

        // Going back to login hides the alert as well, so a confirmation is not left showing.
        click(root, R.id.activity_reset_login_button);
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_login_layout).getVisibility());
        assertEquals("the confirmation outlives its panel", View.GONE, alert.getVisibility());
    }

    @Test
    public void checksEmailThenShowsRefusalForUnknownEmail() {
        Activity login = openResetPanel();
        // The checks run empty first, then a malformed address without "@".
        assertEquals(app().getString(R.string.plz_enter_email), submit(login, ""));
        assertEquals(app().getString(R.string.plz_valid_email), submit(login, "nobody-at-example.com"));
        assertFalse("a request went out before the email was valid", busy());

        // nanoTime makes an address that no test has signed up.
        String unknown = "nobody" + System.nanoTime() + "@example.com";
        submit(login, unknown);
        assertEquals(serverAnswer(unknown), awaitDialog());
        // A refusal goes to a dialog, and the inline alert stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.activity_reset_pass_alert).getVisibility());
    }
}

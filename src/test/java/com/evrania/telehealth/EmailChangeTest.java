/*
 * Checks the change-email screen reached from Settings: it first shows the server's current email,
 * then validates the new and repeated entries before sending the change. The tests compare the
 * screen with direct calls to the test server, both to get the expected email and refusal text and
 * to confirm what the server holds afterwards. openEmailScreen sets the path: launch, Settings at
 * menu index 2, then the change-email button, settling after each step so the screen and its
 * profile read have finished.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;

import org.junit.Test;

/**
 * Job 12: changing the email (EmailChangeFragment). Its one listener answers both the profile read
 * (current email) and the change: each answer must land in its own branch.
 */
public class EmailChangeTest extends AppDriver {

    @Test
    public void showsCurrentEmailThenChangesIt() {
        String token = signedIn("Sol", "Ames");
        // The expected current email is read from the server, so it does not depend on how
        // signedIn builds addresses.
        String current = call("GET", "api/v1/patients/users/change_email", null, token).get("user_mail").getAsString();
        DOCDashboardActivity dashboard = openEmailScreen();
        View form = screen(dashboard);
        // the profile read fills the old email and shows no message
        assertEquals(current, text(form, R.id.fragment_email_old));
        assertNull(dialogMessage());

        // nanoTime makes the new address unique across runs against the same server, so the change
        // is not refused as already taken.
        String next = "sol.new" + System.nanoTime() + "@example.com";
        type(form, R.id.fragment_email_new, next);
        type(form, R.id.fragment_email_repeat, next);
        click(form, R.id.fragment_email_update);
        settle();
        // the change answer shows the server's message and leaves the old email view alone
        assertEquals("Email changed successfully to " + next + ".", awaitDialog());
        assertEquals(current, text(form, R.id.fragment_email_old));
        // Logging in with the new address and the shared PASSWORD proves the server stored the
        // change.
        assertEquals(200, call("POST", "login", "{\"email\":\"" + next + "\",\"password\":\"" + PASSWORD + "\"}", null)
                .get("status_code").getAsInt());

        confirmDialog();
        settle();
        // After the dialog is dismissed, the Settings email must show the new address; it is
        // awaited because that screen reloads.
        waitFor("Settings with the new email", () -> next.equals(text(screen(dashboard), R.id.fragment_setting_user_email)));
    }

    @Test
    public void checksInOrderThenShowsServerRefusal() {
        String token = signedIn("Tea", "Birk");
        // signUp registers a second account whose email then serves as an address that is already
        // taken.
        String taken = signUp("Una", "Holt");
        DOCDashboardActivity dashboard = openEmailScreen();
        View form = screen(dashboard);
        String current = text(form, R.id.fragment_email_old);
        // Each row is the new email, the repeat and the expected snackbar; the third row has a
        // valid new email but an empty repeat and still gets plz_enter_email, so checks run
        // empty-new, format, empty-repeat, mismatch and stop at the first failure.
        String[][] steps = {
                {"", "", app().getString(R.string.plz_enter_email)},
                {"tea.at.example", "", app().getString(R.string.plz_valid_email)},
                {"tea@example.com", "", app().getString(R.string.plz_enter_email)},
                {"tea@example.com", "tea@example.org", app().getString(R.string.plz_mismatch_email)}};
        for (String[] step : steps) {
            type(form, R.id.fragment_email_new, step[0]);
            type(form, R.id.fragment_email_repeat, step[1]);
            click(form, R.id.fragment_email_update);
            waitFor("'" + step[2] + "'", () -> step[2].equals(snackbar(dashboard)));
        }
        assertNull("a check let a request through", dialogMessage());

        type(form, R.id.fragment_email_new, taken);
        type(form, R.id.fragment_email_repeat, taken);
        click(form, R.id.fragment_email_update);
        settle();
        // Sends the same change directly so the expected refusal text comes from the server rather
        // than being spelled out in the test.
        String refusal = call("POST", "api/v1/patients/users/change_email",
                "{\"new_email\":\"" + taken + "\",\"email_confirmation\":\"" + taken + "\"}", token).get("message").getAsString();
        assertEquals(refusal, awaitDialog());
        assertEquals(current, text(form, R.id.fragment_email_old));
        // The server still holds the old email after the refusal.
        assertEquals(current, call("GET", "api/v1/patients/users/change_email", null, token).get("user_mail").getAsString());
    }

    private static DOCDashboardActivity openEmailScreen() {
        DOCDashboardActivity dashboard = launch();
        settle();
        openMenu(dashboard, 2);
        settle();
        click(screen(dashboard), R.id.fragment_profile_change_email);
        settle();
        return dashboard;
    }
}

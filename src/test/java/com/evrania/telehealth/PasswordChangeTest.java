/*
 * Drives the password change form opened from Settings. The server decides success: after a
 * change, a login with the new password must give 200 and one with the old password 401.
 * Confirming the result dialog returns to SettingsFragment. The second test walks the checks with
 * a table of inputs, then sends a wrong current password and compares the refusal with a replay of
 * that request, then tries offline and expects the old password to still work.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.evrania.telehealth.patient.profile.edit.SettingsFragment;

import org.junit.Test;

/** Job 13: changing the password (PasswordChangeFragment, opened from Settings). */
public class PasswordChangeTest extends AppDriver {

    @Test
    public void changesPassword() {
        String token = signedIn("Vic", "Dunn");
        // signedIn yields only the token, so the email comes from the profile endpoint.
        String email = call("GET", "api/v1/patients/users", null, token).getAsJsonObject("patient_info").get("email").getAsString();
        DOCDashboardActivity dashboard = openPasswordScreen();
        fill(screen(dashboard), PASSWORD, "fresh4567", "fresh4567");
        click(screen(dashboard), R.id.fragment_password_update);
        settle();
        assertEquals("Password changed successfully.", awaitDialog());
        assertEquals(200, login(email, "fresh4567"));
        assertEquals(401, login(email, PASSWORD));

        confirmDialog();
        settle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
    }

    @Test
    public void checksInOrderThenShowsRefusalAndNoNetwork() {
        String token = signedIn("Wes", "Lyle");
        String email = call("GET", "api/v1/patients/users", null, token).getAsJsonObject("patient_info").get("email").getAsString();
        DOCDashboardActivity dashboard = openPasswordScreen();
        View form = screen(dashboard);
        // Each row holds current, new, repeat and the expected snackbar. Current is checked first
        // (empty, then five characters), then new, then an empty repeat, then a mismatch. Empty
        // and short fields give the same two messages whichever field they are in.
        String[][] steps = {
                {"", "", "", app().getString(R.string.plz_enter_password)},
                {"short", "", "", app().getString(R.string.plz_valid_password)},
                {PASSWORD, "", "", app().getString(R.string.plz_enter_password)},
                {PASSWORD, "short", "", app().getString(R.string.plz_valid_password)},
                {PASSWORD, "fresh4567", "", app().getString(R.string.plz_enter_password)},
                {PASSWORD, "fresh4567", "fresh4568", app().getString(R.string.plz_mismatch_password)}};
        for (String[] step : steps) {
            fill(form, step[0], step[1], step[2]);
            click(form, R.id.fragment_password_update);
            // The wait covers a snackbar that appears late. Each iteration's step is captured by
            // its own lambda.
            waitFor("'" + step[3] + "'", () -> step[3].equals(snackbar(dashboard)));
        }
        // No dialog means none of the six steps reached the server.
        assertNull("a check let a request through", dialogMessage());

        fill(form, "wrongpass1", "fresh4567", "fresh4567");
        click(form, R.id.fragment_password_update);
        settle();
        // The replay sends the same wrong current password, so its message is the refusal the form
        // must show.
        String refusal = call("POST", "api/v1/patients/users/change_password", "{\"current_password\":\"wrongpass1\","
                + "\"new_password\":\"fresh4567\",\"password_confirmation\":\"fresh4567\"}", token).get("message").getAsString();
        assertEquals(refusal, awaitDialog());
        confirmDialog();

        offline();
        fill(form, PASSWORD, "fresh4567", "fresh4567");
        click(form, R.id.fragment_password_update);
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        // A 200 with the old password proves that the offline attempt changed nothing.
        assertEquals(200, login(email, PASSWORD));
    }

    private static void fill(View form, String current, String next, String repeat) {
        type(form, R.id.fragment_current_password, current);
        type(form, R.id.fragment_new_password, next);
        type(form, R.id.fragment_repeat_password, repeat);
    }

    /**
     * Only status_code is returned; the token from this login is not kept.
     */
    private static int login(String email, String password) {
        return call("POST", "login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .get("status_code").getAsInt();
    }

    /**
     * settle lets the dashboard's first load finish before the menu switch, and idle lets the
     * change password fragment appear.
     */
    private static DOCDashboardActivity openPasswordScreen() {
        DOCDashboardActivity dashboard = launch();
        settle();
        openMenu(dashboard, 2);
        settle();
        click(screen(dashboard), R.id.fragment_profile_change_password);
        idle();
        return dashboard;
    }
}

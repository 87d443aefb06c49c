/*
 * Drives the login screen through the AppDriver helpers. Each test signs up an account, launches
 * the app to reach DOCLoginActivity, fills email and password and taps login. The three tests then
 * check a login that stores a session and opens the dashboard, the field checks followed by a
 * server refusal, and an offline attempt. Expected server texts are not hard-coded: the test sends
 * the same request again with call and compares.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrania.telehealth.patient.activity.DOCLoginActivity;
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.evrania.telehealth.prefs.SessionPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Job 2: log in from the login screen the splash opens. */
public class LoginTest extends AppDriver {

    /**
     * The empty default means an absent key reads as "", so the tests compare with "" to show that
     * no session was saved.
     */
    private static String stored(String key) {
        return SessionPrefs.instance.loadValue(app(), key, "");
    }

    /**
     * Both fields are typed before every tap, so each call replaces whatever the previous call
     * left. The returned snackbar text only matters when the form is rejected.
     */
    private static String submit(Activity login, String email, String password) {
        type(login.getWindow().getDecorView(), R.id.activity_login_email, email);
        type(login.getWindow().getDecorView(), R.id.activity_login_password, password);
        click(login.getWindow().getDecorView(), R.id.activity_login_login_button);
        return snackbar(login);
    }

    @Test
    public void logsInStoresSessionAndOpensDashboard() {
        String email = signUp("Lena", "Moss");
        DOCLoginActivity login = launch();
        submit(login, email, PASSWORD);
        // The login answer arrives later, so the test waits. It uses peek so that the intent stays
        // queued for getNextStartedActivity below.
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DOCDashboardActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that login closed itself after starting the dashboard.
        assertTrue("login stays in the back stack", login.isFinishing());

        String token = stored("auth_key");
        // The stored token has to authorize a profile request, which proves it is a live session
        // and not just any stored string.
        JsonObject profile = call("GET", "api/v1/patients/users", null, token);
        assertEquals("the stored token is no live session", 200, profile.get("status_code").getAsInt());
        assertEquals(email, profile.getAsJsonObject("patient_info").get("email").getAsString());
        assertEquals(email, SessionPrefs.instance.getUser(app()).getPatientInfo().getEmail());
        assertEquals("Lena", SessionPrefs.instance.getUser(app()).getPatientInfo().getFirstName());
        // The token is read as dot-separated parts. For "h.p.s" the split gives index 1 = "p", the
        // URL-safe Base64 payload, and its "sub" value must equal the stored user_id.
        String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
        assertEquals(JsonParser.parseString(payload).getAsJsonObject().get("sub").getAsString(), stored("user_id"));
    }

    @Test
    public void checksFieldsInOrderThenShowsServerRefusal() {
        String email = signUp("Omar", "Reed");
        DOCLoginActivity login = launch();
        // The checks run in order: empty email, malformed email, empty password, then a
        // seven-character password that is still rejected. Each step fixes the field that the
        // previous message named.
        assertEquals(app().getString(R.string.plz_enter_email), submit(login, "", ""));
        assertEquals(app().getString(R.string.plz_valid_email), submit(login, "omar.example.com", ""));
        assertEquals(app().getString(R.string.plz_enter_password), submit(login, email, ""));
        assertEquals(app().getString(R.string.plz_valid_password), submit(login, email, "1234567"));
        // busy being false shows that none of the four rejected taps started a request.
        assertFalse("a request went out before the form was valid", busy());

        submit(login, email, "wrong-password");
        String refusal = call("POST", "login", "{\"email\":\"" + email + "\",\"password\":\"wrong-password\"}", null)
                .get("message").getAsString();
        assertEquals(refusal, awaitDialog());
        // After a refusal no token is stored and no next activity was started.
        assertEquals("", stored("auth_key"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNoInternet() {
        String email = signUp("Ines", "Hart");
        DOCLoginActivity login = launch();
        // The app goes offline only after launch, so the screen loads normally and only the login
        // tap meets the missing network.
        offline();
        submit(login, email, PASSWORD);
        assertEquals(app().getString(R.string.no_internet), dialogMessage());
        assertFalse(busy());
        assertEquals("", stored("auth_key"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

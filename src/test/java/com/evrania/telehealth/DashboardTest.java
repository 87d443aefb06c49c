/*
 * Drives the patient dashboard under Robolectric against the test server, checking the four-row
 * drawer menu, which row has the selected background, the screen each row opens, the user header
 * and logout. Each test signs a user in, launches the dashboard and settles before acting.
 * openMenu then picks a row by index: 0 is the dashboard, 1 history, 2 settings and 3 logout. The
 * header reads the user held in SessionPrefs, so a test either saves a profile there first or lets
 * Settings store it before the drawer opens. frames runs the clock and drawing so the drawer's
 * slide ends before its state is read.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrania.telehealth.patient.activity.DOCLoginActivity;
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.evrania.telehealth.patient.model.PatientProfile;
import com.evrania.telehealth.prefs.SessionPrefs;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Jobs 5 and 6: the dashboard's drawer (menu, selection, user header, entries) and logging out. */
public class DashboardTest extends AppDriver {

    @Test
    public void drawerMenuOpensEachScreenAndShowsTheUser() {
        signedIn("Nora", "Vance");
        DOCDashboardActivity dashboard = launch();
        settle();
        RecyclerView menu = dashboard.findViewById(R.id.activity_menu_recycler);
        String[] titles = app().getResources().getStringArray(R.array.menu_items);
        // The drawer must hold exactly four entries, titled in order from the menu_items array,
        // and each row must have an icon drawable.
        assertEquals(4, menu.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(row(menu, i), R.id.inflate_menu_name));
            assertNotNull(((ImageView) row(menu, i).findViewById(R.id.inflate_menu_image)).getDrawable());
        }
        assertSelected(dashboard, 0);
        assertNotNull(dashboard.findViewById(R.id.fragment_dashboard_up_appointments_recycler));
        // Right after launch no profile is stored yet, so the header name is empty text rather
        // than null; shown gives null only when the view is missing.
        assertEquals("", shown(dashboard, R.id.activity_user_name));

        // Settings stores the server's profile; the header picks it up when the drawer opens.
        openMenu(dashboard, 2);
        settle();
        assertEquals("Nora Vance", shown(dashboard, R.id.fragment_setting_user_name));
        assertSelected(dashboard, 2);
        // Opening the drawer from the header button is what refreshes the header, so the name is
        // awaited after the slide rather than asserted at once.
        click(dashboard.findViewById(R.id.app_header_view), R.id.app_header_menu);
        // Lets the slide finish before isDrawerOpen is checked.
        frames(dashboard);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        waitFor("the user's name in the header", () -> "Nora Vance".equals(shown(dashboard, R.id.activity_user_name)));

        openMenu(dashboard, 1);
        settle();
        assertNotNull(dashboard.findViewById(R.id.fragment_history_recycler));
        assertSelected(dashboard, 1);

        openMenu(dashboard, 0);
        settle();
        assertNotNull(dashboard.findViewById(R.id.fragment_dashboard_up_appointments_recycler));
        // Going back to row 0 must replace the history screen, not stack on it, so its recycler is
        // gone from the view tree.
        assertNull(dashboard.findViewById(R.id.fragment_history_recycler));
        assertSelected(dashboard, 0);
    }

    @Test
    public void headerShowsTheStoredPicture() throws Exception {
        String token = signedIn("Omar", "Quill");
        DOCDashboardActivity dashboard = launch();
        settle();
        // Writes a 7 by 5 bitmap to a temp file; the width of 7 lets the wait below tell this
        // picture apart from any default drawable.
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stored profile's picture path points at the temp file, and it is saved before the
        // drawer opens so that the header refresh loads it.
        PatientProfile user = profile(token);
        user.getPatientInfo().setProfilePicture(picture.getAbsolutePath());
        SessionPrefs.instance.saveUser(app(), user);

        click(dashboard.findViewById(R.id.app_header_view), R.id.app_header_menu);
        frames(dashboard);
        ImageView image = dashboard.findViewById(R.id.activity_user_image);
        waitFor("the picture in the header", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);
        assertEquals("Omar Quill", shown(dashboard, R.id.activity_user_name));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        String token = signedIn("Liam", "Hart");
        // A profile is saved so that logout has stored user data to clear, which the
        // getPatientInfo assertion then checks.
        SessionPrefs.instance.saveUser(app(), profile(token));
        DOCDashboardActivity dashboard = launch();
        settle();

        openMenu(dashboard, 3);
        settle();
        // Logout must both start the login screen and finish the dashboard.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DOCLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        // The stored auth_key falls back to empty and the server answers the old token with 401,
        // so the session is ended on the app and on the server.
        assertEquals("", SessionPrefs.instance.loadValue(app(), "auth_key", ""));
        assertNull(SessionPrefs.instance.getUser(app()).getPatientInfo());
        assertEquals(401, call("GET", "api/v1/patients/users", null, token).get("status_code").getAsInt());
    }

    @Test
    public void refusedOrOfflineMenuKeepsTheSession() {
        String token = signedIn("Mia", "Ford");
        DOCDashboardActivity dashboard = launch();
        settle();

        // The session was ended elsewhere: the server refuses the logout with its message.
        call("DELETE", "logout", null, token);
        // Repeating the DELETE with the already ended token yields the exact refusal text the
        // app's own logout must show.
        String refusal = call("DELETE", "logout", null, token).get("message").getAsString();
        openMenu(dashboard, 3);
        assertEquals(refusal, awaitDialog());
        // A refused logout must not navigate, finish or clear the stored token.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());
        assertEquals(token, SessionPrefs.instance.loadValue(app(), "auth_key", ""));
        confirmDialog();

        // Once offline, both a data screen (history) and logout show the no_internet message
        // instead of acting.
        offline();
        openMenu(dashboard, 1);
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        // The history screen is not opened while offline.
        assertNull(dashboard.findViewById(R.id.fragment_history_recycler));
        confirmDialog();
        openMenu(dashboard, 3);
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(token, SessionPrefs.instance.loadValue(app(), "auth_key", ""));
    }

    /** Runs a second of screen frames (clock and drawing), so the drawer's slide completes. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor view; 60 steps of 16 ms add up to 960 ms of
        // clock.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The server's profile of the signed-in user, as the app reads it. */
    private static PatientProfile profile(String token) {
        // Gson maps the JSON object from the users endpoint onto PatientProfile fields by name.
        return new Gson().fromJson(call("GET", "api/v1/patients/users", null, token), PatientProfile.class);
    }

    private static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Gives null when the view is absent from the current layout, so callers can tell a
        // missing view from empty text.
        return view == null ? null : view.getText().toString();
    }

    /** Only the row at the index carries the selected background. */
    private static void assertSelected(Activity dashboard, int index) {
        RecyclerView menu = dashboard.findViewById(R.id.activity_menu_recycler);
        // Backgrounds are compared by ConstantState, since separate getDrawable calls return
        // distinct Drawable objects that can share one state.
        Drawable.ConstantState selected = ContextCompat.getDrawable(dashboard, R.drawable.bg_gradient_blue_selected).getConstantState();
        Drawable.ConstantState normal = ContextCompat.getDrawable(dashboard, R.drawable.bg_gradient_blue_normal).getConstantState();
        for (int i = 0; i < 4; i++) {
            Drawable.ConstantState background = row(menu, i).findViewById(R.id.inflate_menu_view).getBackground().getConstantState();
            // The message names the row, so a failure shows which index had the wrong background.
            assertEquals("menu row " + i, i == index ? selected : normal, background);
        }
    }
}

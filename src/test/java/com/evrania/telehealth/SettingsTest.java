/*
 * Checks the Settings screen at dashboard menu index 2. One test seeds address and phone on the
 * server, then compares each shown field, the placeholder picture and the profile stored in
 * SessionPrefs. Another hands the screen a profile response without profile_picture through
 * answer. A third taps each entry, checks which fragment opens, then checks that back returns to
 * SettingsFragment. The last logs out on the server first and expects the refusal message in a
 * dialog.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.evrania.telehealth.api.TelehealthApi;
import com.evrania.telehealth.patient.access.adapter.MedicalInfoFragment;
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.evrania.telehealth.patient.member.add.ViewMembersFragment;
import com.evrania.telehealth.patient.model.PatientProfile;
import com.evrania.telehealth.patient.profile.edit.EmailChangeFragment;
import com.evrania.telehealth.patient.profile.edit.PasswordChangeFragment;
import com.evrania.telehealth.patient.profile.edit.ProfileEditFragment;
import com.evrania.telehealth.patient.profile.edit.SettingsFragment;
import com.evrania.telehealth.prefs.SessionPrefs;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Job 10: the profile screen (SettingsFragment, menu index 2). */
public class SettingsTest extends AppDriver {

    @Test
    public void showsAndStoresServerProfile() {
        String token = signedIn("Nia", "Cole");
        // In the query string "+" encodes a space, so "12+Elm+St" is expected back as "12 Elm St".
        call("POST", "api/v1/patients/users?phone=5550100&street_one=12+Elm+St&street_two=Apt+4"
                + "&city=Springfield&state=IL&zip=62701", null, token);
        JsonObject info = call("GET", "api/v1/patients/users", null, token).getAsJsonObject("patient_info");

        DOCDashboardActivity dashboard = launch();
        settle();
        openMenu(dashboard, 2);
        settle();
        View screen = screen(dashboard);
        assertEquals("Nia Cole", text(screen, R.id.fragment_setting_user_name));
        assertEquals("12 Elm St", text(screen, R.id.fragment_setting_user_address1));
        assertEquals("Apt 4", text(screen, R.id.fragment_setting_user_address2));
        // City, state and zip are joined with ", " into one line.
        assertEquals("Springfield, IL, 62701", text(screen, R.id.fragment_setting_user_city));
        assertEquals("5550100", text(screen, R.id.fragment_setting_user_phone));
        assertEquals(info.get("email").getAsString(), text(screen, R.id.fragment_setting_user_email));
        ImageView picture = screen.findViewById(R.id.fragment_setting_user_picture);
        // With no picture uploaded, the view shows the placeholder resource.
        assertEquals(R.drawable.ic_user_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Opening Settings saves the fetched profile, including the address, into SessionPrefs.
        PatientProfile stored = SessionPrefs.instance.getUser(app());
        assertEquals("Nia", stored.getPatientInfo().getFirstName());
        assertEquals(info.get("email").getAsString(), stored.getPatientInfo().getEmail());
        assertEquals("Springfield", stored.getPatientAddress().getCity());
    }

    @Test
    public void profileWithoutPictureStillShowsItsDetails() {
        String token = signedIn("Uma", "Rhee");
        DOCDashboardActivity dashboard = launch();
        settle();
        openMenu(dashboard, 2);
        settle();
        // The phone is set only after the screen has loaded, so 5550123 can appear only through
        // the answer below.
        call("POST", "api/v1/patients/users?phone=5550123", null, token);
        JsonObject profile = call("GET", "api/v1/patients/users", null, token);
        // Removing the key checks that a profile without profile_picture still shows its name and
        // phone.
        profile.getAsJsonObject("patient_info").remove("profile_picture");
        // The edited JSON is given to the top fragment as a PatientProfile, with the hashCode of
        // the users path as its code.
        answer(top(dashboard), PatientProfile.class, TelehealthApi.Endpoints.INSTANCE.getUsersPath().hashCode(), profile);
        assertEquals("Uma Rhee", text(screen(dashboard), R.id.fragment_setting_user_name));
        assertEquals("5550123", text(screen(dashboard), R.id.fragment_setting_user_phone));
    }

    @Test
    public void opensEachRelatedScreen() {
        signedIn("Olu", "Park");
        DOCDashboardActivity dashboard = launch();
        settle();
        openMenu(dashboard, 2);
        settle();
        // The two arrays run in parallel: taps[i] must open screens[i]. The picture and the edit
        // entry both open ProfileEditFragment.
        int[] taps = {R.id.fragment_profile_medic_info, R.id.fragment_profile_change_email,
                R.id.fragment_profile_change_password, R.id.fragment_profile_family_members,
                R.id.fragment_profile_edit, R.id.fragment_setting_user_picture};
        Class<?>[] screens = {MedicalInfoFragment.class, EmailChangeFragment.class, PasswordChangeFragment.class,
                ViewMembersFragment.class, ProfileEditFragment.class, ProfileEditFragment.class};
        for (int i = 0; i < taps.length; i++) {
            click(screen(dashboard), taps[i]);
            settle();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(top(dashboard)));
            // idle and settle let the pop and the Settings reload finish before the next tap.
            dashboard.onBackPressed();
            idle();
            settle();
            assertTrue(top(dashboard) instanceof SettingsFragment);
        }
    }

    @Test
    public void showsServerRefusal() {
        String token = signedIn("Pia", "Lund");
        DOCDashboardActivity dashboard = launch();
        settle();
        // The logout comes after launch, so the dashboard loads but the Settings load is refused.
        // The expected text is the same request sent again after the logout.
        call("DELETE", "logout", null, token);
        openMenu(dashboard, 2);
        settle();
        assertEquals(call("GET", "api/v1/patients/users", null, token).get("message").getAsString(), awaitDialog());
    }
}

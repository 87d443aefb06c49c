/*
 * Covers the profile edit form opened from Settings. The first test seeds phone and city, checks
 * that the form is prefilled and answers the Pix picker with an image file. It then changes the
 * first name, submits, and reads the profile back from the server. Last, it waits for Settings to
 * show the new name and a picture other than the placeholder. The other tests log the token out
 * before submitting to get a server refusal, and walk the required-field checks in order.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.fxn.pix.Pix;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

/** Job 11: editing the profile (ProfileEditFragment, opened from Settings). */
public class ProfileEditTest extends AppDriver {

    /**
     * Base64 image bytes, written to a temp file below so that the picker result carries a real
     * file path.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    @Test
    public void editsNameAndPictureThenSettingsShowsThem() throws Exception {
        String token = signedIn("Omar", "Reed");
        // Profile fields go as query parameters with no body.
        call("POST", "api/v1/patients/users?phone=5550142&city=Dayton", null, token);
        DOCDashboardActivity dashboard = openEditor();
        View form = screen(dashboard);
        assertEquals("Omar", text(form, R.id.fragment_profile_first_name));
        assertEquals("Reed", text(form, R.id.fragment_profile_last_name));
        assertEquals("5550142", text(form, R.id.fragment_profile_mobile));
        assertEquals("Dayton", text(form, R.id.fragment_profile_city));

        // The camera and media permissions are granted before the tap, and the test then expects
        // the Pix picker to have been started for a result.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        click(form, R.id.fragment_profile_picture_edit);
        ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        assertNotNull("no picker was started", pick);
        assertEquals(Pix.class.getName(), pick.intent.getComponent().getClassName());
        File image = Files.createTempFile("avatar", ".png").toFile();
        Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
        // The result is delivered against the same request intent and carries the file path as a
        // one-element list under Pix.IMAGE_RESULTS.
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Collections.singletonList(image.getPath()))));
        idle();

        type(form, R.id.fragment_profile_first_name, "Omari");
        click(form, R.id.fragment_profile_update);
        settle();
        assertEquals("Profile updated successfully.", awaitDialog());
        JsonObject info = call("GET", "api/v1/patients/users", null, token).getAsJsonObject("patient_info");
        assertEquals("Omari", info.get("first_name").getAsString());
        // The phone still reads 5550142, which shows that the update kept the fields that were not
        // edited.
        assertEquals("5550142", info.get("phone").getAsString());
        String picture = info.get("profile_picture").getAsString();
        // A path containing "/uploads/" shows that the server stored the uploaded file.
        assertTrue("stored picture: '" + picture + "'", picture.contains("/uploads/"));

        confirmDialog();
        settle();
        waitFor("Settings with the new name",
                () -> "Omari Reed".equals(text(screen(dashboard), R.id.fragment_setting_user_name)));
        ImageView shown = screen(dashboard).findViewById(R.id.fragment_setting_user_picture);
        // The picture loads later, so the test waits until the drawable exists and was not created
        // from the placeholder resource.
        waitFor("the uploaded picture", () -> shown.getDrawable() != null
                && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.ic_user_placeholder);
    }

    @Test
    public void refusedUpdateShowsTheServersMessageAndKeepsTheForm() {
        String token = signedIn("Ivo", "Lund");
        DOCDashboardActivity dashboard = openEditor();
        // Logging out after the form has opened keeps the prefill but makes the update refused.
        call("DELETE", "logout", null, token);
        type(screen(dashboard), R.id.fragment_profile_mobile, "5550177");
        click(screen(dashboard), R.id.fragment_profile_update);
        settle();
        assertEquals("You are not signed in. Please log in again.", awaitDialog());
        confirmDialog();
        // Unlike the success path, confirming the refusal leaves the form open.
        assertNotNull("the form closed", screen(dashboard).findViewById(R.id.fragment_profile_update));
    }

    @Test
    public void checksFirstNameLastNameAndPhoneInOrder() {
        signedIn("Rae", "Quinn");
        DOCDashboardActivity dashboard = openEditor();
        View form = screen(dashboard);
        // All three fields are cleared so each tap reports the first field that is still empty.
        // The loop then fills that field with "Zed", which moves the next tap on to the following
        // field.
        type(form, R.id.fragment_profile_first_name, "");
        type(form, R.id.fragment_profile_last_name, "");
        type(form, R.id.fragment_profile_mobile, "");
        String[] fields = {"first", "last", "phone"};
        int[] messages = {R.string.plz_enter_first_name, R.string.plz_enter_last_name, R.string.plz_enter_phone};
        int[] inputs = {R.id.fragment_profile_first_name, R.id.fragment_profile_last_name, R.id.fragment_profile_mobile};
        for (int i = 0; i < messages.length; i++) {
            click(form, R.id.fragment_profile_update);
            String expected = app().getString(messages[i]);
            waitFor("the " + fields[i] + " message", () -> expected.equals(snackbar(dashboard)));
            type(form, inputs[i], "Zed");
        }
    }

    /**
     * The same path as the other Settings tests: launch, settle, menu index 2, then the edit
     * entry. idle lets the form appear.
     */
    private static DOCDashboardActivity openEditor() {
        DOCDashboardActivity dashboard = launch();
        settle();
        openMenu(dashboard, 2);
        settle();
        click(screen(dashboard), R.id.fragment_profile_edit);
        idle();
        return dashboard;
    }
}

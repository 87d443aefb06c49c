/*
 * Drives the account-creation screen reached from the login screen's link, then checks the result
 * on the server. openForm launches the app, taps the link and builds the new activity from the
 * captured intent, since Robolectric records started activities rather than showing them. submit
 * refills all five text fields on each call and taps register. One test sets the birth date and
 * time zone through their dialogs and checks by logging in that the server stored them; the other
 * walks the validation messages in field order and ends with the server's refusal of an email
 * already in use.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrania.telehealth.patient.activity.DOCCreateAccountActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: create an account from the login screen's link. */
public class CreateAccountTest extends AppDriver {

    private static Activity openForm() {
        Activity login = launch();
        click(login.getWindow().getDecorView(), R.id.activity_create_account);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The link must start the account-creation activity.
        assertEquals(DOCCreateAccountActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DOCCreateAccountActivity.class, next).setup().get();
    }

    /** Fills the form and submits it; returns the snackbar shown, if any. */
    private static String submit(Activity form, String first, String last, String email, String password,
                                 String confirm) {
        View root = form.getWindow().getDecorView();
        type(root, R.id.activity_register_first_name, first);
        type(root, R.id.activity_register_last_name, last);
        type(root, R.id.activity_register_email, email);
        type(root, R.id.activity_register_password, password);
        type(root, R.id.activity_register_confirm_password, confirm);
        click(root, R.id.activity_register_button);
        // The snackbar is read right after the click's single looper pass, with no waiting, so
        // validation messages must appear within that pass.
        return snackbar(form);
    }

    @Test
    public void createsAccountWithBirthDateAndTimeZone() {
        Activity form = openForm();
        View root = form.getWindow().getDecorView();

        click(root, R.id.activity_register_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so month 2 is March, and the field shows it as MM/dd/yyyy, giving
        // "03/05/1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03/05/1990", text(root, R.id.activity_register_dob));
        click(root, R.id.activity_register_dob);
        DatePickerDialog reopened = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Reopening must start the picker on the chosen date; the picker reports the month from 0,
        // so it reads 2 here.
        assertEquals("the picker does not reopen on the chosen date", "1990-2-5", reopened.getDatePicker().getYear()
                + "-" + reopened.getDatePicker().getMonth() + "-" + reopened.getDatePicker().getDayOfMonth());
        reopened.dismiss();

        click(root, R.id.activity_register_timezone);
        RecyclerView zones = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        // Row 4 of the time-zone list must fill the field with entry 4 of the time_zone array and
        // close the list.
        row(zones, 4).performClick();
        idle();
        String zone = app().getResources().getStringArray(R.array.time_zone)[4];
        assertEquals(zone, text(root, R.id.activity_register_timezone));
        assertFalse("the choice list stays open", ShadowDialog.getLatestDialog().isShowing());

        // nanoTime keeps the email unused across runs.
        String email = "nia" + System.nanoTime() + "@example.com";
        submit(form, "Nia", "Cole", email, PASSWORD, PASSWORD);
        assertEquals("Account created successfully. You can now log in.", awaitDialog());

        // Logging in directly with the new account proves it was created and shows what the server
        // stored.
        JsonObject login = call("POST", "login", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}", null);
        assertEquals(200, login.get("status_code").getAsInt());
        JsonObject info = login.getAsJsonObject("patient_info");
        assertEquals("Nia", info.get("first_name").getAsString());
        assertEquals("Cole", info.get("last_name").getAsString());
        assertEquals("03/05/1990", info.get("birthday").getAsString());
        assertEquals(zone, info.get("time_zone").getAsString());
    }

    @Test
    public void checksEveryFieldInOrderThenShowsDuplicateRefusal() {
        Activity form = openForm();
        String taken = signUp("Ada", "Stone");
        // Each step fills one more field than the one before. "ada.example.com" has no @ and is
        // refused as invalid, and a seven-character password is refused while PASSWORD is
        // accepted.
        String[][] steps = {
                {"", "", "", "", ""},
                {"Ada", "", "", "", ""},
                {"Ada", "Stone", "", "", ""},
                {"Ada", "Stone", "ada.example.com", "", ""},
                {"Ada", "Stone", taken, "", ""},
                {"Ada", "Stone", taken, "1234567", ""},
                {"Ada", "Stone", taken, PASSWORD, ""},
                {"Ada", "Stone", taken, PASSWORD, PASSWORD + "x"},
        };
        int[] messages = {R.string.plz_enter_first_name, R.string.plz_enter_last_name, R.string.plz_enter_email,
                R.string.plz_valid_email, R.string.plz_enter_password, R.string.plz_valid_password,
                R.string.plz_enter_confirm_password, R.string.plz_mismatch_password};
        for (int i = 0; i < steps.length; i++) {
            String[] s = steps[i];
            assertEquals("step " + i, app().getString(messages[i]), submit(form, s[0], s[1], s[2], s[3], s[4]));
        }
        // No progress dialog after the eight refusals means none of them sent a request.
        assertFalse("a request went out before the form was valid", busy());

        submit(form, "Ada", "Stone", taken, PASSWORD, PASSWORD);
        // Repeating the sign-up with the taken email yields the server's refusal text, which the
        // app's dialog must show unchanged.
        String refusal = call("POST", "patients", "{\"patient\":{\"first_name\":\"Ada\",\"last_name\":\"Stone\","
                + "\"email\":\"" + taken + "\",\"password\":\"" + PASSWORD + "\"}}", null).get("message").getAsString();
        assertEquals(refusal, awaitDialog());
    }
}

/*
 * Tests the medical info form. Values written through the update endpoint must appear in its three
 * fields. The blood pressure field opens a dialog whose rows must match the bloodPressure string
 * array in order. The update button checks the fields and posts them. Server contents are read
 * back from the records endpoint, where the first medical_record_data entry holds each field under
 * medical_record_value.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: medical info shows the server's first record, offers the blood pressure list, checks and stores. */
public class MedicalInfoTest extends AppDriver {

    /**
     * The base path is read with GET, and "/update" is appended for writes.
     */
    private static final String RECORDS = "api/v1/patients/medical_records";

    /** Settings (menu 2) → medical info, with the first load answered. */
    private static View openMedicalInfo(Activity dashboard) {
        openMenu(dashboard, 2);
        settle();
        click(screen(dashboard), R.id.fragment_profile_medic_info);
        settle();
        return screen(dashboard);
    }

    /**
     * position indexes the rows in the order shown, which the first test proves is the
     * bloodPressure array order. A choice must close the dialog.
     */
    private static void chooseBloodPressure(View form, int position) {
        click(form, R.id.fragment_info_blood);
        Dialog choice = ShadowDialog.getLatestDialog();
        row(choice.findViewById(R.id.dialog_recycler), position).findViewById(R.id.inflate_single_item_text).performClick();
        idle();
        assertFalse("the choice list closes", choice.isShowing());
    }

    @Test
    public void showsStoredRecordAndStoresUpdate() {
        String token = signedIn("Mia", "Hart");
        // The values are seeded before launch so that the first load of the form shows them.
        call("POST", RECORDS + "/update",
                "{\"pre_existing_conditions\":\"Asthma\",\"blood_pressure\":\"High\",\"allergies\":\"Peanuts\"}", token);
        Activity dashboard = launch();
        View form = openMedicalInfo(dashboard);
        assertEquals("Asthma", text(form, R.id.fragment_info_conditions));
        assertEquals("High", text(form, R.id.fragment_info_blood));
        assertEquals("Peanuts", text(form, R.id.fragment_info_allergies));

        click(form, R.id.fragment_info_blood);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        String[] pressures = app().getResources().getStringArray(R.array.bloodPressure);
        String[] shown = new String[list.getAdapter().getItemCount()];
        // Each row's text is collected to prove the dialog shows the resource array unchanged and
        // in order.
        for (int i = 0; i < shown.length; i++) shown[i] = text(row(list, i), R.id.inflate_single_item_text);
        assertArrayEquals(pressures, shown);
        // Dismissing without a choice keeps "High" in the field until chooseBloodPressure picks
        // another value.
        ShadowDialog.getLatestDialog().dismiss();

        chooseBloodPressure(form, 1);
        assertEquals(pressures[1], text(form, R.id.fragment_info_blood));
        type(form, R.id.fragment_info_conditions, "Diabetes");
        type(form, R.id.fragment_info_allergies, "Pollen");
        click(form, R.id.fragment_info_update);
        settle();
        assertEquals("Medical records updated successfully.", awaitDialog());

        // This takes entry 0 and fails if the record list is empty.
        JsonObject stored = call("GET", RECORDS, null, token).getAsJsonArray("medical_record_data").get(0).getAsJsonObject();
        assertEquals("Diabetes", stored.getAsJsonObject("pre_existing_conditions").get("medical_record_value").getAsString());
        assertEquals(pressures[1], stored.getAsJsonObject("blood_pressure").get("medical_record_value").getAsString());
        assertEquals("Pollen", stored.getAsJsonObject("allergies").get("medical_record_value").getAsString());

        confirmDialog();
        // The update button is gone from the current screen once the form has closed.
        assertNull("confirming closes the form", screen(dashboard).findViewById(R.id.fragment_info_update));
    }

    @Test
    public void checksFieldsInOrderThenNeedsNetwork() {
        String token = signedIn("Noa", "Reed");
        Activity dashboard = launch();
        View form = openMedicalInfo(dashboard);
        assertEquals("", text(form, R.id.fragment_info_conditions));

        // The checks go conditions, then blood pressure, then allergies. Each tap after a fix
        // reports the next empty field.
        click(form, R.id.fragment_info_update);
        assertEquals(app().getString(R.string.plz_enter_conditions), snackbar(dashboard));
        type(form, R.id.fragment_info_conditions, "None");
        click(form, R.id.fragment_info_update);
        assertEquals(app().getString(R.string.plz_choose_blood_pressure), snackbar(dashboard));
        chooseBloodPressure(form, 0);
        click(form, R.id.fragment_info_update);
        assertEquals(app().getString(R.string.plz_enter_allergies), snackbar(dashboard));

        type(form, R.id.fragment_info_allergies, "Dust");
        // The app goes offline only once every field is valid, so the tap gets past the checks and
        // then needs the network.
        offline();
        click(form, R.id.fragment_info_update);
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        // No record was stored by the offline tap.
        assertEquals(0, call("GET", RECORDS, null, token).getAsJsonArray("medical_record_data").size());
    }
}

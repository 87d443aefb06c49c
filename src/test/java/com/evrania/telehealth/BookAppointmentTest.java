/*
 * Drives the dashboard's booking form end to end against the local test server, with a fresh
 * signed-in account in each test. Each test launches the app, waits with settle for the
 * dashboard's first requests, opens the form with openBooking and fills it through the pick
 * helpers, which tap a control, drive the dialog it opens and confirm it. Results are checked
 * twice: on screen through message dialogs and snackbars, and on the server through direct calls
 * made with the account's token. The helpers read the latest dialog shown, so a control must be
 * tapped before its dialog is used.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Job 8: booking an appointment (provider search, date and time pickers, form checks, record access). */
public class BookAppointmentTest extends AppDriver {

    @Test
    public void booksWithTheSearchedProviderAndSharesTheRecords() throws InterruptedException {
        // The session is stored before launch, and the test relies on the splash then routing to
        // the dashboard; the unique email keeps this account's appointments apart from other
        // tests'.
        String token = signedIn("Ada", "Lind");
        DOCDashboardActivity dashboard = launch();
        settle();
        View form = openBooking(dashboard);

        click(form, R.id.fragment_appointment_provider);
        Dialog providers = ShadowDialog.getLatestDialog();
        RecyclerView list = providers.findViewById(R.id.dialog_appointment_recycler);
        // Before any search the provider dialog lists all four providers.
        assertEquals(4, list.getAdapter().getItemCount());
        type(providers.getWindow().getDecorView(), R.id.dialog_appointment_search, "lu");
        // The list may change after the text is typed, so the count is polled; "lu" must leave one
        // row, which ends up as Lukas Brenner with provider id 2.
        waitFor("the search to narrow the list", () -> list.getAdapter().getItemCount() == 1);
        // The row is kept from before the off-thread search below, so the later tap hits what is
        // on screen.
        View shown = row(list, 0);

        // Android filters on a worker thread and publishes later on the main one; this host does both
        // at once, so the worker's step of a next search runs here on a thread of its own.
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "zz")));
        worker.start();
        worker.join();
        // performFiltering alone computes the "zz" result but publishes nothing, so the adapter
        // must still report the single row shown.
        assertEquals("the shown rows wait for the search's answer", 1, list.getAdapter().getItemCount());
        // The tap must still select Lukas Brenner, meaning the click reads the published list
        // rather than the unpublished "zz" result.
        shown.performClick();
        idle();
        assertFalse(providers.isShowing());
        assertEquals("Lukas Brenner", text(form, R.id.fragment_appointment_provider_name));

        // %tF prints the ISO form yyyy-MM-dd, for example 2024-03-05, which must match both the
        // form's date field and the server's starts_at_date.
        Calendar day = inDays(1);
        String date = String.format("%tF", day);
        pickDate(form, day);
        assertEquals(date, text(form, R.id.fragment_appointment_date));
        // The hour is given on the 24-hour clock and the field zero-pads both parts, so 9 and 5
        // read as "09:05".
        pickTime(form, 9, 5);
        assertEquals("09:05", text(form, R.id.fragment_appointment_time));
        type(form, R.id.fragment_appointment_symptoms, "Chest pain");
        ((CheckBox) form.findViewById(R.id.fragment_appointment_fever)).setChecked(true);
        type(form, R.id.fragment_appointment_comment, "Since Monday");
        // Index 1 of the length list is "30 Minutes"; the other tests use index 0 and index 2.
        pickLength(form, 1);
        assertEquals("30 Minutes", text(form, R.id.fragment_appointment_length));
        ((CheckBox) form.findViewById(R.id.fragment_appointment_access)).setChecked(true);

        click(form, R.id.fragment_appointment_book);
        // With the access box ticked, the success message gains the sentence about shared records.
        assertEquals("Appointment booked successfully. Your medical records are shared with the provider.", awaitDialog());
        confirmDialog();
        RecyclerView upcoming = dashboard.findViewById(R.id.fragment_dashboard_up_appointments_recycler);
        // After the dialog is confirmed, the dashboard's upcoming list must hold exactly the one
        // booking.
        waitFor("the dashboard listing the booking", () -> upcoming != null && upcoming.getAdapter().getItemCount() == 1);

        // The account is new, so the first listed appointment is the one just booked.
        JsonObject stored = first(token, "upcoming_appointments", "upcoming_appointments");
        assertEquals(2, stored.get("provider_id").getAsInt());
        assertEquals(date, stored.get("starts_at_date").getAsString());
        assertEquals("09:05", stored.get("starts_at_time").getAsString());
        JsonObject details = first(token, "history", "appointment_history");
        assertEquals("Chest pain", details.get("symptoms").getAsString());
        assertEquals("yes", details.get("fever").getAsString());
        assertEquals("no", details.get("nausea").getAsString());
        assertEquals("Since Monday", details.get("comments").getAsString());
        assertEquals("30 Minutes", details.get("duration").getAsString());
        // Ticking the access box must grant records access to the booked provider, id 2.
        assertEquals(2, recordAccess(token).get(0).getAsJsonObject().get("record_access_given_to").getAsInt());
    }

    @Test
    public void checksTheFormInOrderThenBooksWithoutRecordAccess() {
        String token = signedIn("Ben", "Cole");
        DOCDashboardActivity dashboard = launch();
        settle();
        View form = openBooking(dashboard);

        // Each submit must show the message for the first empty required field, in the order
        // provider, date, time, symptoms, length; fever, nausea, comments and access are never
        // demanded.
        submitExpecting(dashboard, form, R.string.plz_select_provider);
        // Row 3 of the provider list is Tomas Ibarra, which the server stores as provider id 4.
        pickProvider(form, 3);
        assertEquals("Tomas Ibarra", text(form, R.id.fragment_appointment_provider_name));
        submitExpecting(dashboard, form, R.string.plz_select_date);
        pickDate(form, inDays(3));
        submitExpecting(dashboard, form, R.string.plz_select_time);
        pickTime(form, 16, 30);
        submitExpecting(dashboard, form, R.string.plz_enter_symptoms);
        type(form, R.id.fragment_appointment_symptoms, "Rash");
        submitExpecting(dashboard, form, R.string.plz_select_length);
        pickLength(form, 0);

        click(form, R.id.fragment_appointment_book);
        // Without the access box the success message is the short form.
        assertEquals("Appointment booked successfully.", awaitDialog());
        JsonObject stored = first(token, "upcoming_appointments", "upcoming_appointments");
        assertEquals(4, stored.get("provider_id").getAsInt());
        // The access box was never ticked, so no provider holds access to the records.
        assertEquals(0, recordAccess(token).size());
    }

    @Test
    public void refusedOrOfflineBookingStaysOnTheForm() {
        String token = signedIn("Cy", "Dunn");
        DOCDashboardActivity dashboard = launch();
        settle();
        View form = openBooking(dashboard);
        pickProvider(form, 0);
        pickDate(form, inDays(2));
        pickTime(form, 11, 0);
        type(form, R.id.fragment_appointment_symptoms, "Headache");
        pickLength(form, 2);

        // The session was ended elsewhere: the server refuses with its message.
        call("DELETE", "logout", null, token);
        // The first logout ends the session; the second, sent with the same ended token, returns
        // the server's refusal, whose message the app must show word for word when it submits with
        // that token.
        String refusal = call("DELETE", "logout", null, token).get("message").getAsString();
        click(form, R.id.fragment_appointment_book);
        assertEquals(refusal, awaitDialog());
        confirmDialog();
        // After a refusal the form is still shown, so nothing was booked and the fields stay
        // filled.
        assertNotNull(dashboard.findViewById(R.id.fragment_appointment_book));

        // With no active network the app must show its no_internet message and keep the form on
        // screen.
        offline();
        click(form, R.id.fragment_appointment_book);
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        assertNotNull(dashboard.findViewById(R.id.fragment_appointment_book));
    }

    /** The first appointment the server lists at appointments/{path}. */
    private static JsonObject first(String token, String path, String array) {
        // The path and the array name differ for history: appointments/history lists
        // "appointment_history", whereas upcoming_appointments uses the same name for both.
        return call("GET", "api/v1/patients/appointments/" + path, null, token).getAsJsonArray(array).get(0).getAsJsonObject();
    }

    /** The providers the server lists as holding access to the records. */
    private static JsonArray recordAccess(String token) {
        // Access is read from the first entry of "data"; an empty list means no provider holds
        // access.
        return call("GET", "api/v1/patients/medical_records/view", null, token).getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonArray("medical_records");
    }

    /** Opens the booking form from the dashboard and waits for the providers. */
    private static View openBooking(Activity dashboard) {
        click(screen(dashboard), R.id.fragment_create_appointment);
        // settle returns once the progress dialog is gone, which the form needs before the
        // provider dialog is opened.
        settle();
        assertNotNull("the booking form", dashboard.findViewById(R.id.fragment_appointment_book));
        return screen(dashboard);
    }

    private static void submitExpecting(Activity dashboard, View form, int message) {
        click(form, R.id.fragment_appointment_book);
        String expected = app().getString(message);
        // The exact text is awaited, so a snackbar left over from the previous step, which carries
        // a different message, cannot pass the check.
        waitFor("the snackbar " + expected, () -> expected.equals(snackbar(dashboard)));
    }

    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries into the month and year, so 31 January plus 1 gives 1
        // February.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static void pickProvider(View form, int position) {
        click(form, R.id.fragment_appointment_provider);
        // The provider dialog uses its own recycler id, unlike the dialog_recycler of the
        // single-choice dialog in DialogUtils.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_appointment_recycler), position).performClick();
        idle();
    }

    private static void pickDate(View form, Calendar day) {
        click(form, R.id.fragment_appointment_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and DatePicker months both count from 0, so they pass through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(View form, int hour, int minute) {
        click(form, R.id.fragment_appointment_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes the hour on the 24-hour clock, so 16 and 30 set 4:30 in the afternoon.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickLength(View form, int index) {
        click(form, R.id.fragment_appointment_length);
        // The length list is a single-choice dialog, whose rows sit in dialog_recycler.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler), index).performClick();
        idle();
    }
}

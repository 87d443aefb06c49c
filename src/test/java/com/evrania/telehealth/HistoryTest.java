/*
 * Checks the appointment history screen at menu index 1: a progress dialog on the first load, then
 * a total count, a list whose status dots are tinted by appointment state, a details dialog per
 * row, an empty state, pull-to-refresh and the link to booking. Appointments are created and moved
 * into their states through call before the dashboard launches, so the screen only reads them. One
 * test changes the server's answer and passes it through answer to check a row without a provider
 * picture.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrania.telehealth.api.TelehealthApi;
import com.evrania.telehealth.patient.model.Appointment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: appointment history (HistoryFragment, menu index 1). */
public class HistoryTest extends AppDriver {

    @Test
    public void listsHistoryWithStatusColoursDetailsAndOpensBooking() {
        String token = signedIn("Hana", "Vale");
        // Three bookings end in three states: the first stays booked, the second is cancelled, and
        // the third goes through a call and its end.
        book(token, 1, "2031-03-04", "10:30", "Dry cough");
        int canceled = book(token, 2, "2031-03-05", "10:30", "Rash");
        int completed = book(token, 3, "2031-03-06", "10:30", "Fever");
        call("POST", "api/v1/patients/appointments/" + canceled + "/cancel", "{}", token);
        // Starting a call with an empty room_sid returns the room the server made, which end_call
        // then needs.
        String room = call("POST", "api/v1/patients/appointments/" + completed + "/call", "{\"room_sid\":\"\"}", token)
                .getAsJsonObject("data").get("room_sid").getAsString();
        call("POST", "api/v1/patients/appointments/end_call", "{\"room_sid\":\"" + room + "\"}", token);

        Activity dashboard = launch();
        settle();
        // The latest dialog before history opens is kept, so a new progress dialog can be told
        // apart from it.
        Dialog beforeHistory = ShadowDialog.getLatestDialog();
        openMenu(dashboard, 1);
        settle();
        assertNotSame("the first load shows progress", beforeHistory, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_bar));
        View screen = screen(dashboard);
        // The server lists three history entries, which the screen's total label must show as "3
        // Total".
        assertEquals(3, call("GET", "api/v1/patients/appointments/history", null, token)
                .getAsJsonArray("appointment_history").size());
        assertEquals("3 Total", text(screen, R.id.fragment_history_count));

        RecyclerView list = screen.findViewById(R.id.fragment_history_recycler);
        // Expected dot tints by row: row 0 green, row 1 red, row 2 blue, matching the three states
        // created above in that order.
        int[] colours = {R.color.app_green_light, R.color.app_red, R.color.app_blue_light};
        for (int i = 0; i < colours.length; i++) {
            ImageView dot = row(list, i).findViewById(R.id.inflate_history_status_dot);
            assertEquals("row " + i, new PorterDuffColorFilter(app().getColor(colours[i]), PorterDuff.Mode.SRC_ATOP),
                    dot.getColorFilter());
        }
        assertEquals("Amara Okafor", text(row(list, 0), R.id.inflate_history_name));

        click(row(list, 0), R.id.inflate_history_info);
        Dialog session = ShadowDialog.getLatestDialog();
        assertEquals("Amara Okafor", shown(session, R.id.dialog_session_provider_name));
        assertEquals("2031-03-04", shown(session, R.id.dialog_session_date));
        assertEquals("10:30", shown(session, R.id.dialog_session_time));
        assertEquals("Dry cough", shown(session, R.id.dialog_session_symptoms));
        // Fields the appointment lacks, such as a comment, are shown as None.
        assertEquals("None", shown(session, R.id.dialog_session_comment));
        assertEquals("None", shown(session, R.id.dialog_session_desc));
        session.findViewById(R.id.dialog_session_close).performClick();
        idle();
        assertFalse(session.isShowing());

        click(screen, R.id.fragment_create_appointment);
        // The switch to the booking screen is awaited rather than asserted at once.
        waitFor("the booking screen", () -> screen(dashboard).findViewById(R.id.fragment_appointment_book) != null);
    }

    @Test
    public void showsEmptyStateThenRefreshShowsNewAppointment() {
        String token = signedIn("Ivo", "Marsh");
        Activity dashboard = launch();
        settle();
        openMenu(dashboard, 1);
        settle();
        View screen = screen(dashboard);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_nodata_layout).getVisibility());
        assertEquals("No History Found!", text(screen, R.id.layout_nodata_message));

        // The booking is made after the empty list loaded, so only the refresh can show it.
        book(token, 2, "2031-07-08", "10:30", "Headache");
        pullToRefresh(screen.findViewById(R.id.fragment_history_swipe));
        assertEquals("1 Total", text(screen, R.id.fragment_history_count));
        // Once a row exists, the empty state is hidden with GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_nodata_layout).getVisibility());
        RecyclerView list = screen.findViewById(R.id.fragment_history_recycler);
        assertEquals("Lukas Brenner", text(row(list, 0), R.id.inflate_history_name));
        assertEquals("2031-07-08", text(row(list, 0), R.id.inflate_history_date));
    }

    @Test
    public void itemWithoutProviderPictureStillShowsItsDetails() {
        String token = signedIn("Jon", "Reyes");
        book(token, 3, "2031-09-10", "11:00", "Sore throat");
        Activity dashboard = launch();
        settle();
        openMenu(dashboard, 1);
        settle();
        JsonObject history = call("GET", "api/v1/patients/appointments/history", null, token);
        // Removes the provider_profile_picutre key from a real answer and passes it to the top
        // fragment under the hash code of the history path.
        history.getAsJsonArray("appointment_history").get(0).getAsJsonObject().remove("provider_profile_picutre");
        answer(top(dashboard), Appointment.class, TelehealthApi.Endpoints.INSTANCE.getHistoryPath().hashCode(), history);

        RecyclerView list = screen(dashboard).findViewById(R.id.fragment_history_recycler);
        // The info button must still open the dialog and fill its fields without a picture.
        click(row(list, 0), R.id.inflate_history_info);
        Dialog session = ShadowDialog.getLatestDialog();
        assertEquals("Priya Raman", shown(session, R.id.dialog_session_provider_name));
        assertEquals("Sore throat", shown(session, R.id.dialog_session_symptoms));
        session.findViewById(R.id.dialog_session_close).performClick();
        idle();
        assertFalse(session.isShowing());
    }

    private static String shown(Dialog dialog, int id) {
        // Unlike the activity lookup in DashboardTest, this casts directly and expects the view to
        // exist in the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

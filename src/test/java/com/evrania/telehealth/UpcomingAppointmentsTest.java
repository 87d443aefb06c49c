/*
 * Checks the dashboard's upcoming-appointments list against the in-memory server. Each test signs
 * in a fresh patient and books through the server before `launch`, so the first load already sees
 * those bookings. It then reads rows out of the RecyclerView and drives a cancel through the
 * confirmation dialog. Later steps change the server behind the screen's back, by booking or
 * canceling directly or going offline, to check pull to refresh, the empty state, and refusals
 * that must leave the row in place. `pull` plays a real swipe gesture and hand-draws the spinner's
 * frames so the layout's refresh listener actually fires.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/** Job 7: the dashboard's upcoming appointments (list, pull to refresh, empty state, cancel). */
public class UpcomingAppointmentsTest extends AppDriver {

    @Test
    public void listsTheServersAppointmentsAndCancelsOne() {
        String token = signedIn("Ivy", "Moss");
        // The later slot is booked first. The server's upcoming list sorts by date, then time,
        // then id, so the on-screen order comes from that sort and not from booking order.
        int later = book(token, 3, "2031-03-04", "10:30", "Cough");
        int sooner = book(token, 1, "2031-03-02", "09:15", "Cough");
        DOCDashboardActivity dashboard = launch();
        settle();
        RecyclerView list = dashboard.findViewById(R.id.fragment_dashboard_up_appointments_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the 2031-03-02 booking with provider 1, which the server seeds as Amara Okafor,
        // General Practitioner. Row 1 is provider 3, Priya Raman.
        View first = row(list, 0);
        assertEquals("Amara Okafor", text(first, R.id.inflate_appointment_provider_name));
        assertEquals("General Practitioner", text(first, R.id.inflate_appointment_provider_desc));
        assertEquals("2031-03-02", text(first, R.id.inflate_appointment_date));
        assertEquals("09:15", text(first, R.id.inflate_appointment_time));
        assertEquals("Priya Raman", text(row(list, 1), R.id.inflate_appointment_provider_name));
        // The no-data layout stays hidden while the list has rows.
        assertEquals(View.GONE, dashboard.findViewById(R.id.layout_nodata_layout).getVisibility());

        // Canceling asks for confirmation first. Only after `confirmDialog` is the request sent,
        // and the server's own success message is shown in a second dialog.
        click(first, R.id.inflate_appointment_cancel);
        assertEquals("Do you want to cancel this appointment?", dialogMessage());
        confirmDialog();
        assertEquals("Appointment canceled successfully.", awaitDialog());
        // The row leaves the list without a pull to refresh, which leaves only the Priya Raman
        // booking.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Priya Raman", text(row(list, 0), R.id.inflate_appointment_provider_name));
        // On the server only the canceled booking changed status; the other is still upcoming.
        assertEquals("canceled", appointmentStatus(token, sooner));
        assertEquals("upcoming", appointmentStatus(token, later));
    }

    @Test
    public void emptyStateAndPullToRefresh() {
        // A patient with no bookings gets an empty list, so the no-data message shows on first
        // load.
        String token = signedIn("Eli", "Rowe");
        DOCDashboardActivity dashboard = launch();
        settle();
        View empty = dashboard.findViewById(R.id.layout_nodata_layout);
        RecyclerView list = dashboard.findViewById(R.id.fragment_dashboard_up_appointments_recycler);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Upcoming Appointments!", text(empty, R.id.layout_nodata_message));

        // Booked after the screen loaded, so provider 2 (Lukas Brenner) only appears once the list
        // is refreshed.
        book(token, 2, "2031-06-01", "08:00", "Cough");
        pull(dashboard);
        // The reload after the pull is waited for by polling the item count rather than asserted
        // at once.
        waitFor("the new appointment", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        // The spinner must stop once the reload has answered.
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(R.id.fragment_dashboard_swipe)).isRefreshing());
        assertEquals("Lukas Brenner", text(row(list, 0), R.id.inflate_appointment_provider_name));

        // Canceling the only row empties the list, and the no-data layout comes back.
        click(row(list, 0), R.id.inflate_appointment_cancel);
        confirmDialog();
        awaitDialog();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void refusedOrOfflineCancelKeepsTheRow() {
        String token = signedIn("Zoe", "Park");
        int id = book(token, 4, "2031-07-09", "16:45", "Cough");
        DOCDashboardActivity dashboard = launch();
        settle();
        RecyclerView list = dashboard.findViewById(R.id.fragment_dashboard_up_appointments_recycler);

        // Canceled elsewhere meanwhile: the server refuses with its message.
        call("POST", "api/v1/patients/appointments/" + id + "/cancel", null, token);
        // The app still shows the row. The server refuses with 422, and its message names the
        // appointment's current status.
        click(row(list, 0), R.id.inflate_appointment_cancel);
        confirmDialog();
        assertEquals("Appointment " + id + " is already canceled.", awaitDialog());
        assertEquals(1, list.getAdapter().getItemCount());
        // Closes the error dialog so the next cancel starts from a clean screen.
        confirmDialog();

        // From here both the cancel and the pull must fail with the app's no-internet text instead
        // of a server message.
        offline();
        click(row(list, 0), R.id.inflate_appointment_cancel);
        confirmDialog();
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        confirmDialog();
        pull(dashboard);
        assertEquals(app().getString(R.string.no_internet), awaitDialog());
        // A failed refresh must still stop the spinner, and the row it could not reload stays
        // listed.
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(R.id.fragment_dashboard_swipe)).isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Drags the list down as a finger would, then draws the spinner's frames a second apart: the
     * slide ends on the frame after its last one, which runs the layout's OnRefreshListener.
     */
    private static void pull(Activity dashboard) {
        ViewGroup swipe = dashboard.findViewById(R.id.fragment_dashboard_swipe);
        long now = SystemClock.uptimeMillis();
        // One down, two moves and an up, each 16 ms apart. The finger ends far below where it
        // started, so the drag passes the layout's refresh distance before it is released.
        float[] ys = {10, 40, 400, 1200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Turned back off in the finally block so later code runs with Robolectric's default
        // animation handling even if a touch event throws.
        ShadowView.setUseRealViewAnimations(true); // the frames below, not Robolectric, play the slide
        try {
            for (int i = 0; i < ys.length; i++) {
                MotionEvent event = MotionEvent.obtain(now, now + i * 16, actions[i], swipe.getWidth() / 2f, ys[i], 0);
                swipe.dispatchTouchEvent(event);
                event.recycle();
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        Frames frames = new Frames();
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            // Only the child the release left animating is drawn. The first draw starts its
            // animation at the current clock, and idling one second moves the clock past the
            // slide's end for the draws that follow.
            if (child.getAnimation() == null) continue;
            frames.draw(child);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            frames.draw(child);
            frames.draw(child);
        }
        // Runs whatever the refresh listener posted to the main looper, such as the reload
        // request.
        idle();
    }

    /** A parent that draws a child at the clock's time, as a window frame does. */
    private static final class Frames extends FrameLayout {
        Frames() {
            // Never attached to a window; it exists only to draw the spinner.
            super(app());
        }

        void draw(View child) {
            // `drawChild` is protected in ViewGroup, which is why a subclass is needed. A blank
            // Canvas is enough because only the animation's timing matters, not the pixels.
            drawChild(new Canvas(), child, SystemClock.uptimeMillis());
        }
    }
}

/*
 * Checks the two video-call requests of TelehealthApi against the in-memory server. `startCall`
 * sends a room request for a booked appointment through the app and waits for the single answer to
 * reach its callback. It also checks that the answer's request id matches the call path. One test
 * takes the room details from the answer, ends the call, and waits for the server to mark the
 * appointment completed. The other cancels the appointment first and expects the server's 422
 * refusal and message to arrive as the answer.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrania.telehealth.api.TelehealthApi;
import com.evrania.telehealth.network.ApiResponse;
import com.evrania.telehealth.patient.model.AppointmentSummary;
import com.evrania.telehealth.patient.model.VideoRoom;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 18: startCall answers with the room parsed into AppointmentSummary; endCall ends it on the server. */
public class VideoCallTest extends AppDriver {

    /** Asks the server for the appointment's room through the app and returns its answer. */
    private static ApiResponse startCall(Activity dashboard, int appointmentId) {
        // Filled by the request's callback; the test waits until it holds one answer.
        List<ApiResponse> answers = new ArrayList<>();
        // The room carries only an appointment id, so the server opens a new room for the
        // appointment rather than joining a named one.
        VideoRoom room = new Gson().fromJson("{\"appointment_id\":\"" + appointmentId + "\"}", VideoRoom.class);
        assertTrue(TelehealthApi.ApiRequests.startCall(dashboard, answers::add, room));
        waitFor("the call answer", () -> !answers.isEmpty());
        // Answers are told apart by request id, which for this request is the hash code of the
        // call path.
        assertEquals(TelehealthApi.Endpoints.INSTANCE.getCallPath().hashCode(), (int) answers.get(0).getRequestId());
        return answers.get(0);
    }

    @Test
    public void startCallGivesRoomAndEndCallCompletesAppointment() {
        String token = signedIn("Ben", "Shaw");
        int appointment = book(token, 2, "2032-02-03", "09:30", "Cough");
        Activity dashboard = launch();

        // A successful room answer arrives as an AppointmentSummary, so the cast is checked by the
        // assertions that follow.
        AppointmentSummary answer = (AppointmentSummary) startCall(dashboard, appointment);
        assertTrue(answer.isSuccess());
        VideoRoom room = answer.getRoomInfo();
        // The server names new rooms "RM" plus random hex. The sid is the assertion message so a
        // mismatch shows what came back.
        assertTrue(room.getRoomSid(), room.getRoomSid().startsWith("RM"));
        assertFalse(room.getToken().isEmpty());
        // The server sends the appointment id back as a string.
        assertEquals(String.valueOf(appointment), room.getAppointmentId());
        // Provider 2 is seeded on the server as Lukas Brenner, Cardiologist.
        assertEquals("Lukas Brenner", room.getProviderName());
        assertEquals("Cardiologist", room.getProviderTitle());

        assertTrue(TelehealthApi.ApiRequests.endCall(dashboard, room.getRoomSid()));
        // The end request is answered asynchronously, so the appointment's server status is polled
        // until it reads completed.
        waitFor("the room to end", () -> "completed".equals(appointmentStatus(token, appointment)));
    }

    @Test
    public void refusedCallGivesServerMessage() {
        String token = signedIn("Una", "Frey");
        int appointment = book(token, 3, "2032-02-03", "09:30", "Cough");
        // Canceled on the server before launch, so the room request is refused because the
        // appointment is no longer upcoming.
        call("POST", "api/v1/patients/appointments/" + appointment + "/cancel", null, token);
        Activity dashboard = launch();

        ApiResponse answer = startCall(dashboard, appointment);
        assertFalse(answer.isSuccess());
        // The refusal's HTTP status comes through in the answer together with the server's
        // message.
        assertEquals(422, (int) answer.getStatusCode());
        assertEquals("Appointment " + appointment + " is canceled and cannot be joined.", answer.getMessage());
    }
}

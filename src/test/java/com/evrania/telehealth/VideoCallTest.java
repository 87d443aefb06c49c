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

    private static int book(String token, int providerId) {
        return call("POST", "api/v1/patients/appointments", "{\"appointment\":{\"provider_id\":\"" + providerId
                + "\",\"start_date\":\"2032-02-03\",\"start_time\":\"09:30\"}}", token).get("id").getAsInt();
    }

    private static String status(String token, int appointmentId) {
        for (var item : call("GET", "api/v1/patients/appointments/history", null, token).getAsJsonArray("appointment_history")) {
            if (item.getAsJsonObject().get("id").getAsInt() == appointmentId) return item.getAsJsonObject().get("status").getAsString();
        }
        return null;
    }

    /** Asks the server for the appointment's room through the app and returns its answer. */
    private static ApiResponse startCall(Activity dashboard, int appointmentId) {
        List<ApiResponse> answers = new ArrayList<>();
        VideoRoom room = new Gson().fromJson("{\"appointment_id\":\"" + appointmentId + "\"}", VideoRoom.class);
        assertTrue(TelehealthApi.ApiRequests.startCall(dashboard, answers::add, room));
        waitFor("the call answer", () -> !answers.isEmpty());
        assertEquals(TelehealthApi.Endpoints.INSTANCE.getCallPath().hashCode(), (int) answers.get(0).getRequestId());
        return answers.get(0);
    }

    @Test
    public void startCallGivesRoomAndEndCallCompletesAppointment() {
        String token = signedIn("Ben", "Shaw");
        int appointment = book(token, 2);
        Activity dashboard = launch();

        AppointmentSummary answer = (AppointmentSummary) startCall(dashboard, appointment);
        assertTrue(answer.isSuccess());
        VideoRoom room = answer.getRoomInfo();
        assertTrue(room.getRoomSid(), room.getRoomSid().startsWith("RM"));
        assertFalse(room.getToken().isEmpty());
        assertEquals(String.valueOf(appointment), room.getAppointmentId());
        assertEquals("Lukas Brenner", room.getProviderName());
        assertEquals("Cardiologist", room.getProviderTitle());

        assertTrue(TelehealthApi.ApiRequests.endCall(dashboard, room.getRoomSid()));
        waitFor("the room to end", () -> "completed".equals(status(token, appointment)));
    }

    @Test
    public void refusedCallGivesServerMessage() {
        String token = signedIn("Una", "Frey");
        int appointment = book(token, 3);
        call("POST", "api/v1/patients/appointments/" + appointment + "/cancel", null, token);
        Activity dashboard = launch();

        ApiResponse answer = startCall(dashboard, appointment);
        assertFalse(answer.isSuccess());
        assertEquals(422, (int) answer.getStatusCode());
        assertEquals("Appointment " + appointment + " is canceled and cannot be joined.", answer.getMessage());
    }
}

package com.evrania.telehealth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrania.telehealth.network.ApiResponse;
import com.evrania.telehealth.network.ResponseListener;
import com.evrania.telehealth.patient.activity.DOCSplashActivity;
import com.evrania.telehealth.prefs.SessionPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.TelehealthServer;

/**
 * Runs the app as a phone would under Robolectric, against the server stand-in on 127.0.0.1:
 * starts the server once, opens the app from its launcher activity and waits for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected static final String PASSWORD = "secret123";

    protected static TelehealthServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = TelehealthServer.start(0);
            System.setProperty("telehealth.api.url", server.baseUrl());
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends a request straight to the server, as setup or to read what it stored. */
    protected static JsonObject call(String method, String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Authorization", token);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception exception) {
            throw new AssertionError(exception);
        }
    }

    /** A new account on the server; returns its email. */
    protected static String signUp(String firstName, String lastName) {
        String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
        call("POST", "patients", "{\"patient\":{\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName
                + "\",\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\",\"password_confirmation\":\""
                + PASSWORD + "\",\"birthday\":\"01/02/1990\",\"time_zone\":\"Hawaii\"}}", null);
        return email;
    }

    /** Signs a new account in and stores its session as the login screen does; returns the token. */
    protected static String signedIn(String firstName, String lastName) {
        JsonObject login = call("POST", "login", "{\"email\":\"" + signUp(firstName, lastName)
                + "\",\"password\":\"" + PASSWORD + "\"}", null);
        String token = login.get("auth_token").getAsString();
        SessionPrefs.instance.saveValue(app(), "auth_key", token);
        return token;
    }

    /** Books an appointment on the server as setup; returns its id. */
    protected static int book(String token, int provider, String date, String time, String symptoms) {
        return call("POST", "api/v1/patients/appointments", "{\"appointment\":{\"provider_id\":\"" + provider
                + "\",\"start_date\":\"" + date + "\",\"start_time\":\"" + time + "\",\"symptoms\":\"" + symptoms
                + "\",\"fever\":\"yes\",\"nausea\":\"no\",\"comments\":\"\",\"slot_id\":\"30\"}}", token)
                .get("id").getAsInt();
    }

    /** The appointment's status in the server's history. */
    protected static String appointmentStatus(String token, int id) {
        for (JsonElement item : call("GET", "api/v1/patients/appointments/history", null, token)
                .getAsJsonArray("appointment_history")) {
            JsonObject appointment = item.getAsJsonObject();
            if (appointment.get("id").getAsInt() == id) return appointment.get("status").getAsString();
        }
        return null;
    }

    /**
     * Hands the screen an answer of the server's that the stand-in never gives (such as one with a
     * field left out), parsed as the network layer does, under the request's id.
     */
    protected static void answer(Object screen, Class<? extends ApiResponse> type, int requestId, JsonObject json) {
        ApiResponse response = new Gson().fromJson(json, type);
        response.setRequestId(requestId);
        ((ResponseListener) screen).onResponse(response);
        idle();
    }

    /** The screen on top in the dashboard's fragment container. */
    protected static Fragment top(Activity dashboard) {
        return ((FragmentActivity) dashboard).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens the app from its launcher activity and returns the screen the splash routes to. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch() {
        Activity splash = Robolectric.buildActivity(DOCSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException exception) {
            throw new AssertionError(exception);
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The message of the dialog on screen, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for a message dialog and returns its text. */
    protected static String awaitDialog() {
        waitFor("a message dialog", () -> dialogMessage() != null);
        return dialogMessage();
    }

    /** Presses the positive button of the message dialog on screen. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_positive).performClick();
        idle();
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, int id) {
        if (view.getId() == id) return (V) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                V found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** True while the app's progress dialog is on screen. */
    protected static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_progress_bar) != null) return true;
        }
        return false;
    }

    /** Waits until every request the screen sent has been answered. */
    protected static void settle() {
        waitFor("the server's answer", () -> !busy());
    }

    /** Pulls the list down to refresh, as a finger would, and waits until the answer stops the spinner. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor("the refresh", () -> !swipe.isRefreshing());
    }

    /** Taps the drawer menu entry at the index (PatientConfig's menu ids). */
    protected static void openMenu(Activity dashboard, int index) {
        row(dashboard.findViewById(R.id.activity_menu_recycler), index).findViewById(R.id.inflate_menu_view).performClick();
        idle();
    }

    /** The screen shown in the dashboard's fragment container. */
    protected static View screen(Activity dashboard) {
        return dashboard.findViewById(R.id.frame_container);
    }

    /** Lays the list out and returns its row at the position. */
    protected static View row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}

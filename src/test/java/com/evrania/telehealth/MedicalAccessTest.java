/*
 * Exercises the medical record access list reached from Settings and medical info. Access is
 * granted on the server by booking appointments that carry a record access block. The list is then
 * checked row by row against provider names and the view endpoint. Revoking goes through a row's
 * cancel button and a confirm dialog, and after each revoke the adapter count is compared with the
 * server's list. That includes a refused revoke, where access was already cancelled directly and
 * only a pull-to-refresh removes the row.
 */
package com.evrania.telehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.Test;

/** Job 15: providers holding record access, joined with provider_info; revoke; empty state. */
public class MedicalAccessTest extends AppDriver {

    /**
     * The view endpoint answers with data[0].medical_records, which holders reads.
     */
    private static final String VIEW = "api/v1/patients/medical_records/view";

    /** Books with record access for the provider, which grants it on the server. */
    private static void grantAccess(String token, int providerId) {
        // The same providerId fills both provider_id and record_access_given_to, so the access
        // granted belongs to the provider being booked.
        call("POST", "api/v1/patients/appointments", "{\"appointment\":{\"provider_id\":\"" + providerId
                + "\",\"start_date\":\"2031-05-06\",\"start_time\":\"10:00\"},\"medical_records_access_mangement\":"
                + "{\"status\":\"1\",\"record_access_given_to\":\"" + providerId + "\"}}", token);
    }

    private static JsonArray holders(String token) {
        // This reads data index 0 without a check and fails if the server returns an empty data
        // array.
        return call("GET", VIEW, null, token).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("medical_records");
    }

    /** Settings → medical info → medical record access, with the list loaded. */
    private static View openAccess(Activity dashboard) {
        // Menu index 2 is Settings. Each settle lets the fragment change and its load finish
        // before the next view lookup.
        openMenu(dashboard, 2);
        settle();
        click(screen(dashboard), R.id.fragment_profile_medic_info);
        settle();
        click(screen(dashboard), R.id.fragment_info_access);
        settle();
        // The View returned here is kept by callers and checked again later for the empty state.
        return screen(dashboard);
    }

    private static void revoke(RecyclerView list, int position) {
        // Revoke starts from the row's cancel button. The confirm question must appear before
        // confirmDialog is called, and settle waits for the revoke request. The result dialog is
        // left for the caller to read.
        row(list, position).findViewById(R.id.inflate_access_cancel).performClick();
        idle();
        assertEquals("Do you want to remove this access?", dialogMessage());
        confirmDialog();
        settle();
    }

    private static int shownRows(RecyclerView list) {
        // This counts adapter items rather than laid-out children, so rows that are off screen
        // still count.
        return list.getAdapter().getItemCount();
    }

    private static boolean emptyStateShown(View screen) {
        // The empty state needs both the visible layout and this exact message.
        return screen.findViewById(R.id.layout_nodata_layout).getVisibility() == View.VISIBLE
                && text(screen, R.id.layout_nodata_message).equals("No Medical Access Found!");
    }

    @Test
    public void listsHoldersAndRevokes() {
        String token = signedIn("Ivy", "Lane");
        grantAccess(token, 2);
        grantAccess(token, 3);
        Activity dashboard = launch();
        View screen = openAccess(dashboard);
        RecyclerView list = screen.findViewById(R.id.fragment_medical_access_recycler);
        // Two grants give two rows in grant order: provider 2 (Lukas Brenner, Cardiologist) first,
        // then provider 3 (Priya Raman).
        assertEquals(2, shownRows(list));
        assertEquals("Lukas Brenner", text(row(list, 0), R.id.inflate_access_provider_name));
        assertEquals("Cardiologist", text(row(list, 0), R.id.inflate_access_provider_desc));
        assertEquals("Priya Raman", text(row(list, 1), R.id.inflate_access_provider_name));
        // The end date must match the server's string character for character.
        assertEquals(holders(token).get(1).getAsJsonObject().get("record_access_end_date").getAsString(),
                text(row(list, 1), R.id.inflate_access_end_date));

        revoke(list, 0);
        assertEquals("Medical record access revoked successfully.", awaitDialog());
        confirmDialog();
        // Revoking row 0 removed provider 2, so the server's single remaining holder is provider
        // 3.
        assertEquals(1, holders(token).size());
        assertEquals(3, holders(token).get(0).getAsJsonObject().get("record_access_given_to").getAsInt());
        assertEquals(1, shownRows(list));
        assertEquals("Priya Raman", text(row(list, 0), R.id.inflate_access_provider_name));

        revoke(list, 0);
        awaitDialog();
        assertEquals(0, holders(token).size());
        assertEquals(0, shownRows(list));
        assertTrue(emptyStateShown(screen));
    }

    @Test
    public void refusedRevokeKeepsRowUntilRefreshEmptiesList() {
        String token = signedIn("Kai", "Moss");
        grantAccess(token, 1);
        Activity dashboard = launch();
        View screen = openAccess(dashboard);
        RecyclerView list = screen.findViewById(R.id.fragment_medical_access_recycler);
        assertEquals(1, shownRows(list));

        // Cancelling provider 1 directly first leaves a stale row on screen, so the revoke from
        // the screen is refused.
        call("POST", "api/v1/patients/medical_records/cancel", "{\"provider_id\":1}", token);
        revoke(list, 0);
        assertEquals("Provider 1 has no access to your medical records.", awaitDialog());
        confirmDialog();
        assertEquals("a refused revoke keeps the row", 1, shownRows(list));

        // The refresh reloads from the server, which now lists nobody.
        pullToRefresh(screen.findViewById(R.id.fragment_medical_access_swiperef));
        assertEquals("a refresh drops access revoked elsewhere", 0, shownRows(list));
        assertTrue(emptyStateShown(screen));
    }
}

/*
 * Exercises the family member screens under Settings against the test server: the list with birth
 * dates shown as month/day/year, deleting after a confirmation, adding with a photo from the Pix
 * picker, and editing. Server state is set up and checked through call on the family_members
 * endpoint, while the screen is driven through row views, dialogs and snackbars. openMembers
 * reaches the list by menu index 2 and the family members button, and delete clicks a row's delete
 * icon, confirms the fixed question and settles. One test feeds a changed list to the top fragment
 * through answer to see how rows bind missing fields.
 */
package com.evrania.telehealth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrania.telehealth.patient.model.FamilyMember;
import com.fxn.pix.Pix;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

/**
 * Job 16: family members listed with formatted birth dates; delete asks, the server deletes, the row goes.
 * Job 17: add (with a photo from the picker) and edit a member, fields checked in order.
 */
public class FamilyMembersTest extends AppDriver {

    private static final String MEMBERS = "api/v1/patients/family_members";

    /**
     * The POST's answer is ignored; the id is read from the last element of a fresh list, so this
     * relies on the newest member being listed last.
     */
    private static int addMember(String token, String name, String relationship, String birthday) {
        call("POST", MEMBERS + "?name=" + name + "&relationship=" + relationship + "&birthday=" + birthday, null, token);
        JsonArray all = members(token);
        return all.get(all.size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    private static JsonArray members(String token) {
        // Returns the data array from the list answer.
        return call("GET", MEMBERS, null, token).getAsJsonArray("data");
    }

    /** A field of the first member the server holds. */
    private static String stored(String token, String field) {
        // Reads index 0, so the server must hold at least one member, or get throws.
        return members(token).get(0).getAsJsonObject().get(field).getAsString();
    }

    /** Settings (menu 2) → family members, with the list loaded. */
    private static View openMembers(Activity dashboard) {
        openMenu(dashboard, 2);
        settle();
        click(screen(dashboard), R.id.fragment_profile_family_members);
        settle();
        return screen(dashboard);
    }

    private static void delete(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.inflate_member_delete).performClick();
        idle();
        // The confirmation text must match exactly; confirmDialog then accepts it and settle waits
        // for the delete request.
        assertEquals("Do you want to delete this member?", dialogMessage());
        confirmDialog();
        settle();
    }

    private static boolean emptyStateShown(View screen) {
        // Both parts are needed: the no-data layout visible and the recycler not visible.
        return screen.findViewById(R.id.fragment_view_no_data_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.fragment_view_member_recycler).getVisibility() != View.VISIBLE;
    }

    @Test
    public void listsMembersAndDeletes() {
        String token = signedIn("Eva", "Cole");
        // Ann's id is kept so the test can later confirm that the delete removed her and not Tom.
        int ann = addMember(token, "Ann", "Daughter", "2012-03-04");
        addMember(token, "Tom", "Son", "2015-11-23");
        Activity dashboard = launch();
        View screen = openMembers(dashboard);
        RecyclerView list = screen.findViewById(R.id.fragment_view_member_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ann", text(row(list, 0), R.id.inflate_member_name));
        assertEquals("Daughter", text(row(list, 0), R.id.inflate_member_relationship));
        // Server birthdays in year-month-day form are shown as month/day/year: 2012-03-04 becomes
        // 03/04/2012.
        assertEquals("03/04/2012", text(row(list, 0), R.id.inflate_member_dob));
        assertEquals("11/23/2015", text(row(list, 1), R.id.inflate_member_dob));

        // Deleting position 0 removes Ann: the server then holds one member whose id is not hers,
        // and the adapter drops the row to leave Tom.
        delete(list, 0);
        assertEquals("Family member deleted successfully.", awaitDialog());
        confirmDialog();
        assertEquals(1, members(token).size());
        assertNotEquals(String.valueOf(ann), stored(token, "id"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tom", text(row(list, 0), R.id.inflate_member_name));

        // Deleting the last row must switch to the empty state without a reload.
        delete(list, 0);
        awaitDialog();
        assertEquals(0, members(token).size());
        assertTrue("deleting the last member shows the empty state", emptyStateShown(screen));
    }

    @Test
    public void refusedDeleteKeepsRowAndRefreshShowsEmptyState() {
        String token = signedIn("Leo", "Park");
        int id = addMember(token, "Max", "Father", "1960-01-31");
        Activity dashboard = launch();
        View screen = openMembers(dashboard);
        RecyclerView list = screen.findViewById(R.id.fragment_view_member_recycler);
        assertEquals(1, list.getAdapter().getItemCount());

        // The member is deleted on the server first, so the app's own delete gets the server's
        // not-found message.
        call("DELETE", MEMBERS + "/" + id, null, token);
        delete(list, 0);
        assertEquals("Family member " + id + " was not found.", awaitDialog());
        confirmDialog();
        assertEquals("a refused delete keeps the row", 1, list.getAdapter().getItemCount());

        // The refresh fetches the now empty list from the server and must switch to the empty
        // state.
        pullToRefresh(screen.findViewById(R.id.fragment_view_member_swiperef));
        assertTrue("an empty list from the server shows the empty state", emptyStateShown(screen));
    }

    @Test
    public void memberWithoutBirthdayOrPictureShowsAndEditsItsOwnDetails() {
        String token = signedIn("Ida", "Holm");
        addMember(token, "Ann", "Daughter", "2012-03-04");
        Activity dashboard = launch();
        View screen = openMembers(dashboard);
        RecyclerView list = screen.findViewById(R.id.fragment_view_member_recycler);
        assertEquals("03/04/2012", text(row(list, 0), R.id.inflate_member_dob));

        // Renames the member and removes birthday and profile_picture from a real answer, then
        // passes it to the top fragment as the answer for the code "family_members".hashCode().
        JsonObject fetched = call("GET", MEMBERS, null, token);
        JsonObject member = fetched.getAsJsonArray("data").get(0).getAsJsonObject();
        member.addProperty("name", "Bo");
        member.addProperty("relationship", "Son");
        member.remove("birthday");
        member.remove("profile_picture");
        answer(top(dashboard), FamilyMember.class, "family_members".hashCode(), fetched);
        assertEquals("Bo", text(row(list, 0), R.id.inflate_member_name));
        // The row was bound earlier with 03/04/2012; with no birthday its date view must be
        // cleared to empty text.
        assertEquals("the recycled row keeps no earlier birth date", "", text(row(list, 0), R.id.inflate_member_dob));

        // The edit form must be filled from the member the list now holds, not from the earlier
        // server copy.
        row(list, 0).findViewById(R.id.inflate_member_edit).performClick();
        idle();
        View form = screen(dashboard);
        assertEquals("Bo", text(form, R.id.fragment_add_member_name));
        assertEquals("Son", text(form, R.id.fragment_add_member_relationship));
    }

    @Test
    public void addsMemberWithPhoto() throws Exception {
        String token = signedIn("Zoe", "Hale");
        Activity dashboard = launch();
        click(openMembers(dashboard), R.id.fragment_view_add_member);
        View form = screen(dashboard);
        assertEquals(app().getString(R.string.add_family_member_caps), text(form, R.id.fragment_add_member_title));
        // Opening the add form must request both permissions, and both must appear in the last
        // request.
        String[] photoPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        assertTrue("camera and media asked", Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(photoPermissions)));
        // Drains every pending started-for-result intent, so the check after the choose click sees
        // only what that click started.
        while (shadowOf(dashboard).getNextStartedActivityForResult() != null) { } // the permission request
        click(form, R.id.fragment_add_member_choose);
        // Without granted permissions, choosing a photo starts nothing.
        assertNull("no picker without the permissions", shadowOf(dashboard).getNextStartedActivityForResult());

        shadowOf(dashboard.getApplication()).grantPermissions(photoPermissions);
        click(form, R.id.fragment_add_member_choose);
        IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(Pix.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(app().getCacheDir(), "photo.png");
        // The fixed bytes are written to the cache directory and their path is returned as the
        // picker's result in Pix.IMAGE_RESULTS.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        Files.write(photo.toPath(), png);
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(List.of(photo.getPath()))));

        type(form, R.id.fragment_add_member_name, "Ruby");
        type(form, R.id.fragment_add_member_relationship, "Niece");
        click(form, R.id.fragment_add_member_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June: 2016, 5, 9 shows as 2016-06-09 in
        // the field.
        picker.updateDate(2016, 5, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2016-06-09", text(form, R.id.fragment_add_member_dob));
        click(form, R.id.fragment_add_member);
        settle();
        assertEquals("Ruby was added to your family members.", awaitDialog());

        assertEquals("Niece", stored(token, "relationship"));
        assertEquals("2016-06-09", stored(token, "birthday"));
        String picture = stored(token, "profile_picture");
        // The server keeps the upload under its uploads path, and reading that URL back must
        // return the same bytes that were picked.
        assertTrue(picture, picture.startsWith(server.baseUrl() + "uploads/"));
        assertArrayEquals(png, new URL(picture).openStream().readAllBytes());

        confirmDialog();
        settle();
        RecyclerView list = screen(dashboard).findViewById(R.id.fragment_view_member_recycler);
        assertEquals("Ruby", text(row(list, 0), R.id.inflate_member_name));
        // After the dialog the list reloads and shows the new member, with the date as 06/09/2016.
        assertEquals("06/09/2016", text(row(list, 0), R.id.inflate_member_dob));
    }

    @Test
    public void editChecksFieldsInOrderAndStores() {
        String token = signedIn("Ada", "Finch");
        int id = addMember(token, "Sam", "Brother", "1999-07-08");
        Activity dashboard = launch();
        RecyclerView list = openMembers(dashboard).findViewById(R.id.fragment_view_member_recycler);
        row(list, 0).findViewById(R.id.inflate_member_edit).performClick();
        idle();
        View form = screen(dashboard);
        assertEquals(app().getString(R.string.update_family_member_caps), text(form, R.id.fragment_add_member_title));
        assertEquals("Sam", text(form, R.id.fragment_add_member_name));
        assertEquals("Brother", text(form, R.id.fragment_add_member_relationship));
        assertEquals("1999-07-08", text(form, R.id.fragment_add_member_dob));

        // Clearing one field at a time shows the order of checks: name, then relationship, then
        // birth date, each with its own snackbar.
        type(form, R.id.fragment_add_member_name, "");
        click(form, R.id.fragment_add_member);
        assertEquals(app().getString(R.string.plz_enter_member_name), snackbar(dashboard));
        type(form, R.id.fragment_add_member_name, "Samuel");
        type(form, R.id.fragment_add_member_relationship, "");
        click(form, R.id.fragment_add_member);
        assertEquals(app().getString(R.string.plz_enter_member_relation), snackbar(dashboard));
        type(form, R.id.fragment_add_member_relationship, "Twin");
        type(form, R.id.fragment_add_member_dob, "");
        click(form, R.id.fragment_add_member);
        assertEquals(app().getString(R.string.plz_select_member_dob), snackbar(dashboard));
        // No failed check sends an update, so the server still has the old name.
        assertEquals("Sam", stored(token, "name"));

        type(form, R.id.fragment_add_member_dob, "1999-07-09");
        click(form, R.id.fragment_add_member);
        settle();
        assertEquals("Samuel was updated successfully.", awaitDialog());
        // The id is unchanged, so the edit updated the existing member rather than adding one.
        assertEquals(String.valueOf(id), stored(token, "id"));
        assertEquals("Twin", stored(token, "relationship"));
        assertEquals("1999-07-09", stored(token, "birthday"));
        confirmDialog();
        settle();
        list = screen(dashboard).findViewById(R.id.fragment_view_member_recycler);
        assertEquals("Samuel", text(row(list, 0), R.id.inflate_member_name));
    }
}

/*
 * Tests the contact picker screen with a fake contacts provider, one saved recent number, and a
 * starred-number list passed in the launch intent. rows() flattens the on-screen list into text,
 * laying out the RecyclerView first so that every row has a view holder. The tests cover the
 * permission request and its answers, search filtering, starring, and the result the screen
 * returns once a number is confirmed. Loading is asynchronous, so opening the screen waits for the
 * expected row count.
 */
package com.milalor.tigoshop.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {

    /** The device's contacts provider: it answers with the phone rows a test puts in. */
    public static class DeviceContacts extends ContentProvider {
        static final List<Object[]> phones = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The query ignores projection, selection and sort and always returns every stored row in
         * these three columns. Any filtering seen on screen therefore comes from the activity
         * itself.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI});
            phones.forEach(cursor::addRow);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Rule public final ShopRule shop = new ShopRule();

    private SelectContactActivity activity;

    @Before
    public void contactsAndARecentNumber() throws Exception {
        shop.signIn();
        DeviceContacts.phones.clear();
        DeviceContacts.phones.add(new Object[]{"Ana Gomez", "+57 300 111 2233", null});
        DeviceContacts.phones.add(new Object[]{"Bruno Diaz", "310 999 0000", null});
        // The provider is registered under the contacts authority so that the screen's contact
        // queries reach this class.
        Robolectric.setupContentProvider(DeviceContacts.class, android.provider.ContactsContract.AUTHORITY);
        // The saved number becomes the "Recently used" section. The analytics log is cleared so
        // that any event checked later comes from this test alone.
        AppPreferences.getInstance().saveRecentNumbers(Collections.singletonList("573004445566"));
        AnalyticsTracker.clear();
    }

    @Test
    public void listsTheRecentNumbersThenTheContactsWithThePlansNumbersStarred() {
        open(true);
        // Five rows: two headings, the recent number and the two contacts. Only Ana gets the star,
        // because her number "+57 300 111 2233" is taken to match the starred 573001112233 passed
        // in open().
        assertEquals(Arrays.asList("Recently used", "573004445566", "Contacts", "Ana Gomez +57 300 111 2233 *", "Bruno Diaz 310 999 0000"), rows());
        // Row 3 is the starred contact. Tapping it opens no confirmation dialog.
        row(3).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void asksForThePermissionAndListsTheContactsOnlyOnceGranted() {
        // Without permission, the screen asks for READ_CONTACTS and lists only the recent section.
        open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        assertEquals(Arrays.asList("Recently used", "573004445566"), rows());

        // The shadow app's permission is denied before the result is delivered, so that the
        // screen's own permission check agrees with the result. A denial is tracked and the list
        // stays at two rows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AnalyticsTracker.getEvents().stream().anyMatch(e -> e.name.equals("trackPermissionDenied")));
        assertEquals(2, rows().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granting makes the screen load the contacts asynchronously, so the test waits until all
        // five rows appear.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Waits.until(() -> rows().size() == 5);
    }

    @Test
    public void aPickedContactComesBackWithItsNumberOnceConfirmed() {
        open(true);
        // Row 4 is Bruno, who is not starred, so a confirmation dialog appears. Confirming returns
        // his number exactly as stored, labelled "Contact".
        row(4).performClick();
        confirm();
        assertPicked("310 999 0000", "Contact");
    }

    @Test
    public void searchMatchesNamesAndNumberPrefixesAndOffersAValidNewNumber() {
        open(true);
        // "bru" matches Bruno's name regardless of case. "57300" matches Ana through her number,
        // since her digits 573001112233 start with it and Bruno's 3109990000 do not. The recent
        // section stays in place during a search.
        search("bru");
        assertEquals(Arrays.asList("Recently used", "573004445566", "Contacts", "Bruno Diaz 310 999 0000"), rows());
        search("57300");
        assertEquals(Arrays.asList("Recently used", "573004445566", "Contacts", "Ana Gomez +57 300 111 2233 *"), rows());

        // "zzz" matches nothing and shows the no-match layout.
        search("zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_search_match_layout).getVisibility());
        // "999" shows the new-number entry but not its plus text, and tapping the entry opens no
        // dialog.
        search("999");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_number_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.select_number_plus_text).getVisibility());
        activity.findViewById(R.id.new_number_layout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A full ten-digit number shows the plus text. Idling lets pending UI work finish before
        // the tap. The confirmed number comes back as typed, labelled "LastConfiguredNumber".
        search("3001234567");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_number_plus_text).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.new_number_layout).performClick();
        confirm();
        assertPicked("3001234567", "LastConfiguredNumber");
    }

    /**
     * Permission is granted before the activity is built, so the first load already includes the
     * contacts. The intent stars 573001112233. The wait expects 5 rows with contacts and 2
     * without, because loading finishes after setup.
     */
    private void open(boolean permitted) {
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        activity = Robolectric.buildActivity(SelectContactActivity.class, SelectContactActivity.createIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList("573001112233")))).setup().get();
        Waits.until(() -> rows().size() == (permitted ? 5 : 2));
    }

    private void search(String query) {
        ((EditText) activity.findViewById(R.id.search_field)).setText(query);
    }

    /**
     * The first idle lets the dialog raised by the click appear before its positive button is
     * pressed. The second idle lets the finish and the result that follow be processed.
     */
    private void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPicked(String number, String label) {
        // A confirmed pick must finish the screen with RESULT_OK and put the number and its
        // tracking label in these two extras.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(number, result.getStringExtra("selected_number_result"));
        assertEquals(label, result.getStringExtra("selected_number_tracking_label"));
    }

    private RecyclerView list() {
        // Measuring and laying out at 1080x1920 gives every row a view holder. Without this,
        // findViewHolderForAdapterPosition finds none. It is redone on each call so that the view
        // matches the adapter's current items.
        RecyclerView list = activity.findViewById(R.id.contacts_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row as its heading, or as its name, number and a star when starred. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = row(i);
            if (row.getId() == R.id.contact_heading) {
                rows.add(text(row, R.id.contact_heading));
            } else {
                String name = row.findViewById(R.id.contact_name).getVisibility() == View.VISIBLE ? text(row, R.id.contact_name) + " " : "";
                String star = row.findViewById(R.id.contact_star_image).getVisibility() == View.VISIBLE ? " *" : "";
                rows.add(name + text(row, R.id.contact_number) + star);
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

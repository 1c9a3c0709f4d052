/*
 * Drives the favourite-numbers screen for plan fav-3 against the test server. The plan starts with
 * one number in three slots. Loads and changes finish asynchronously, so each step waits on the
 * "Active numbers" text. Adding a number goes through the contact picker started for result, whose
 * answer is fed back by hand. Removals and server refusals are shown in alert dialogs.
 */
package com.milalor.tigoshop.ui.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.contacts.SelectContactActivity;
import com.milalor.tigoshop.util.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritePlanActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /**
     * The controller is kept so that returnFromPicker can drive the screen's lifecycle around the
     * picker's result.
     */
    private ActivityController<FavoritePlanActivity> controller;
    private FavoritePlanActivity activity;

    @Before
    public void openThePlan() throws Exception {
        shop.signIn();
        controller = Robolectric.buildActivity(FavoritePlanActivity.class,
                FavoritePlanActivity.createIntent(RuntimeEnvironment.getApplication(), "fav-3")).setup();
        activity = controller.get();
        // Waiting for the first load here means no test reads rows before the plan has arrived.
        waitForNumbers("Active numbers: 1 of 3");
    }

    @Test
    public void showsThePlanItsNumbersAndItsFreeSlots() {
        assertEquals("Numeros favoritos", text(activity.findViewById(R.id.favorite_plan_name_text)));
        assertEquals("Llama gratis a 3 numeros", text(activity.findViewById(R.id.favorite_plan_details_text)));
        assertEquals("2000 COP", text(activity.findViewById(R.id.favorite_plan_price_text)));
        assertEquals("Mensual", text(activity.findViewById(R.id.favorite_plan_renewal_period_text)));
        // There is one row per slot: filled slots offer Remove and free slots show Available with
        // Add.
        assertEquals(Arrays.asList("573001112233 Remove", "Available Add", "Available Add"), rows());
    }

    @Test
    public void aPickedNumberIsAddedWithTheCountryCode() {
        // Tapping the first free slot starts the picker for result and passes the plan's current
        // numbers under the "stared_contact_list" extra, so the picker can star them.
        ShadowActivity.IntentForResult picker = openPicker();
        assertEquals(SelectContactActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(Collections.singletonList("573001112233"), picker.intent.getStringArrayListExtra("stared_contact_list"));

        // "300 444 5566" is added with the country code as 573004445566 and fills the next slot.
        // The favourite-numbers preference then lists only that newly added number.
        returnFromPicker(picker, "300 444 5566");
        waitForNumbers("Active numbers: 2 of 3");
        assertEquals(Arrays.asList("573001112233 Remove", "573004445566 Remove", "Available Add"), rows());
        assertEquals(Collections.singletonList("573004445566"), AppPreferences.getInstance().getFavoriteNumbers());
    }

    @Test
    public void aNumberIsRemovedOnceConfirmed() {
        // Removal asks for confirmation first. Answering yes frees the slot, leaving all three
        // free.
        status(0).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForNumbers("Active numbers: 0 of 3");
        assertEquals(Arrays.asList("Available Add", "Available Add", "Available Add"), rows());
    }

    @Test
    public void aRefusedAddShowsTheServersMessage() {
        // With the country code added, "3000000000" becomes a number the server does not know. The
        // refusal shows the server's message in a dialog, and the rows stay as they were.
        returnFromPicker(openPicker(), "3000000000");
        Waits.until(() -> "Numero desconocido".equals(dialogMessage()));
        assertEquals(Arrays.asList("573001112233 Remove", "Available Add", "Available Add"), rows());
    }

    @Test
    public void aRefusedRemoveShowsTheServersMessage() {
        // The number is removed directly through DataManager, so the screen still shows it. Its
        // own remove request is then refused with the server's message.
        ShopRule.await(DataManager.getInstance().removeFavoriteNumber("fav-3", "573001112233"));
        status(0).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Waits.until(() -> "El numero no esta en el plan".equals(dialogMessage()));
    }

    private ShadowActivity.IntentForResult openPicker() {
        // Row 1 is the first free slot. Idling lets the started activity be recorded before it is
        // read.
        status(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** As the host does it: the screen starts again, gets the result, then resumes. */
    private void returnFromPicker(ShadowActivity.IntentForResult picker, String number) {
        // The screen is stopped and restarted, then gets the result before resuming. This mirrors
        // a return from another screen, so the screen must handle the result while it is not yet
        // resumed.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selected_number_result", number).putExtra("selected_number_tracking_label", "Contact"));
        controller.resume();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no dialog is showing, so Waits.until keeps polling instead of matching an
        // older, dismissed dialog.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void waitForNumbers(String activeNumbersText) {
        Waits.until(() -> activeNumbersText.equals(text(activity.findViewById(R.id.active_numbers_text))));
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.favorite_numbers_recyclerView);
        // The height is left unspecified, so all slot rows are laid out and have view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private View status(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favorite_number_status);
    }

    /** Each row as its number and its action. */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row.findViewById(R.id.favorite_number_msisdn)) + " " + text(row.findViewById(R.id.favorite_number_status)));
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

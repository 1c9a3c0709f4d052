/*
 * Reaches the subscription screen the way the app does. The test signs in, opens Home, taps the
 * profile icon, taps the first row of the profile's subscription card, and captures the intent
 * that tap starts. open then starts SubscriptionActivity with that intent and keeps it in the
 * field the tests read. Dialogs go through message and answer. answer presses the positive button
 * and drains the main looper, so the next dialog or the finish has happened before the test
 * checks.
 */
package com.milalor.tigoshop.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.profile.ProfileActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A subscription's screen as the profile's subscription row opens it: details, upsell, unsubscribing. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /**
     * Set by open or by the test itself; JUnit makes a new instance for each test, so it never
     * carries over.
     */
    private SubscriptionActivity subscription;

    @Test
    public void showsTheDetailsWhatItGivesAndWhatElseToBuy() throws Exception {
        open();
        // The whole screen's texts in order, with the upsell list holding Internet 1 GB and
        // Internet 5 GB.
        assertEquals("Back\nRedes sociales\n$5.000\nDescription\nRedes sin consumir datos\nRenewal period\nMensual\n31/01/2030\n"
                + "Includes\nRedes sociales sin limite\nYou may also like\nInternet 1 GB\n7 dias\n$5.000\nInternet 5 GB\n30 dias\n$25.000\n"
                + "Unsubscribe\n", Screens.texts(subscription));
    }

    @Test
    public void anOfferedProductOpensItsPurchase() throws Exception {
        open();
        // Row 1 of the upsell list is Internet 5 GB, whose purchase request carries the id
        // data-5gb.
        Screens.click(Screens.row(subscription.findViewById(R.id.upsell_optional_recyclerView), 1).findViewById(R.id.product_item_layout));
        Intent purchase = Screens.nextStarted();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("data-5gb", ((PurchaseRequest) purchase.getParcelableExtra("PurchaseViewModel")).getProductId());
    }

    @Test
    public void unsubscribingCancelsItOnceConfirmedAndCloses() throws Exception {
        open();
        Screens.click(subscription.findViewById(R.id.subscription_unsubscribe_text));
        assertEquals("Do you want to cancel this subscription?", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Confirming sends the cancellation; the server's subscription list is empty right after,
        // and a second dialog reports it.
        answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shop.server.shop.data.getAsJsonArray("subscriptions").size());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your subscription was cancelled", message(done));
        // Dismissing the success dialog closes the screen.
        answer(done);
        assertTrue(subscription.isFinishing());
    }

    @Test
    public void aRefusedUnsubscribeShowsTheShopsMessageAndStays() throws Exception {
        open();
        // Cancelling on the server through DataManager before the tap makes the screen's own
        // request fail, so the shop's refusal text is shown and the screen stays open.
        ShopRule.await(DataManager.getInstance().unsubscribe("social-month", "Redes sociales"));
        Screens.click(subscription.findViewById(R.id.subscription_unsubscribe_text));
        answer(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Suscripcion desconocida", message(refused));
        answer(refused);
        assertFalse(subscription.isFinishing());
    }

    @Test
    public void aSubscriptionNoLongerHeldAsksToTryAgainAndCloses() throws Exception {
        shop.signIn();
        // The intent is captured while the subscription is still held, and the subscription is
        // cancelled before the screen opens, so its load fails and it shows a retry dialog that
        // closes it.
        Intent intent = fromProfile();
        ShopRule.await(DataManager.getInstance().unsubscribe("social-month", "Redes sociales"));
        subscription = Screens.open(SubscriptionActivity.class, intent);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong. Please try again.", message(retry));
        answer(retry);
        assertTrue(subscription.isFinishing());
    }

    private void open() throws Exception {
        shop.signIn();
        subscription = Screens.open(SubscriptionActivity.class, fromProfile());
    }

    /** Opens Home, then the profile from its toolbar, and taps the subscription row: the intent that tap starts. */
    private static Intent fromProfile() {
        HomeActivity home = Screens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Screens.click(home.findViewById(R.id.tbar_profile_icon));
        ProfileActivity profile = Screens.openNext(ProfileActivity.class);
        // Row 2 of the profile list holds a nested card list whose first child is the subscription
        // row.
        RecyclerView rows = Screens.row(profile.findViewById(R.id.profile_recycler_view), 2).findViewById(R.id.profile_card_recyclerView);
        Screens.click(rows.getChildAt(0));
        return Screens.nextStarted();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void answer(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts work to the main looper; idling it and then settling lets the next
        // dialog appear or the activity finish.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.settle();
    }
}

/*
 * Runs whole card top-ups against the fake shop and checks both the screens and the balance the
 * shop stores. The shop declines payments until setPaymentsPaid(true) is called. A declined
 * payment leaves the balance at 20000, and a paid $10.000 raises it to 30000. Tests that need a
 * new card delete the saved one first, so Continue leads to the add-card form. payWithNewCard and
 * assertBackToTheRechargeTab are shared steps.
 */
package com.milalor.tigoshop.ui.payment;

import static com.milalor.tigoshop.ui.payment.CardPayment.balance;
import static com.milalor.tigoshop.ui.payment.CardPayment.confirmation;
import static com.milalor.tigoshop.ui.payment.CardPayment.enterCard;
import static com.milalor.tigoshop.ui.payment.CardPayment.message;
import static com.milalor.tigoshop.ui.payment.CardPayment.next;
import static com.milalor.tigoshop.ui.payment.CardPayment.openRechargeTab;
import static com.milalor.tigoshop.ui.payment.CardPayment.pay;
import static com.milalor.tigoshop.ui.payment.CardPayment.recharge;
import static com.milalor.tigoshop.ui.payment.CardPayment.result;
import static com.milalor.tigoshop.ui.payment.CardPayment.topUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.ui.payment.editor.PaymentEditorActivity;
import com.milalor.tigoshop.ui.payment.order.OrderPaymentActivity;
import com.milalor.tigoshop.ui.payment.order.OrderPaymentDetailsActivity;
import com.milalor.tigoshop.ui.profile.ProfileActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.PendingCardStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The recharge by card, from the store's recharge tab to the order result, with a saved card or a new one. */
@RunWith(RobolectricTestRunner.class)
public class CardTopUpTest {

    @Rule public final ShopRule shop = new ShopRule();

    @Test
    public void theBankDeclinesTheSavedCardByDefaultAndARetryFromTheConfirmationPays() throws Exception {
        shop.signIn();
        topUp(openRechargeTab(), 1, null);
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);
        assertEquals("Visa **** 1111\nAna Gomez\nana@example.com\n10000\n+57300 1234567\nNIT or ID number\nCancel\nRecharge\n",
                confirmation(confirmation));

        // The negative button cancels the default card's dialog; the dialog names the card and its
        // holder, and no order starts.
        AlertDialog dialog = recharge(confirmation, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Visa **** 1111\nAna Gomez", shadowOf(dialog).getMessage().toString());
        assertNull("cancelled: no order", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // This time the dialog is answered positively, so the order is placed and declined.
        OrderPaymentActivity order = pay(confirmation);
        assertEquals("Payment not made\nPago rechazado por el banco emisor\nRetry\nClose\n", result(order));
        // 20000 is the balance before the payment, so the declined payment left it unchanged.
        assertEquals(20000, balance(shop), 0);

        // After a failure, the result's next text returns to the recharge tab.
        Screens.click(order.findViewById(R.id.order_result_next_text));
        assertBackToTheRechargeTab();
        // Retry only finishes the order screen, which shows the confirmation again.
        Screens.click(order.findViewById(R.id.order_result_error_retry_button));
        assertTrue("retry goes back to the confirmation", order.isFinishing());
        // Row 1 is the top-up editor; chip 2 is $20.000, so the confirmation afterwards shows
        // 20000.
        PaymentEditorActivity editor = CardPayment.edit(confirmation, 1);
        topUp(editor, 2, null);
        CardPayment.back(confirmation, editor);
        assertTrue(confirmation(confirmation), confirmation(confirmation).startsWith("Visa **** 1111\nAna Gomez\nana@example.com\n20000\n"));
        // Only from here on does the fake shop accept payments, so this second pay succeeds with
        // the edited amount.
        shop.server.shop.setPaymentsPaid(true);
        assertTrue(result(pay(confirmation)).startsWith("Payment successful\n300 1234567\n$20.000\n**** **** **** 1111\n"));
        // The confirmation's first button also returns to the recharge tab.
        Screens.click(confirmation.findViewById(R.id.dual_button_first));
        assertBackToTheRechargeTab();
    }

    private static void assertBackToTheRechargeTab() {
        Intent store = Screens.nextStarted();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(AppLinkType.RECHARGE, ((AppLink) store.getParcelableExtra("APP_LINK_KEY")).getType());
        // FLAG_ACTIVITY_CLEAR_TOP must be set, so a store already in the back stack is brought
        // forward with the screens above it removed, instead of a second store being stacked.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aPaidTopUpRaisesTheBalanceAndTheNextOneOffersTheSameAmount() throws Exception {
        shop.signIn();
        shop.server.shop.setPaymentsPaid(true);
        topUp(openRechargeTab(), 1, null);
        OrderPaymentActivity order = pay(next(CardPaymentConfirmationActivity.class));

        assertTrue(result(order), result(order).startsWith("Payment successful\n300 1234567\n$10.000\n**** **** **** 1111\n"));
        // 20000 before plus the $10.000 chip gives 30000 in the shop's data.
        assertEquals(30000, balance(shop), 0);
        Screens.click(order.findViewById(R.id.order_result_next_text));
        Intent home = Screens.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeScreen = Screens.open(HomeActivity.class, home);
        // Home loads its balance asynchronously, so its texts are polled until the new amount
        // shows.
        Waits.until(() -> Screens.texts(homeScreen).contains("$30.000"));

        // No chip is tapped, yet the confirmation shows 10000, the amount just paid.
        topUp(openRechargeTab(), null, null);
        assertTrue(confirmation(next(CardPaymentConfirmationActivity.class)).contains("\n10000\n"));
    }

    @Test
    public void aNewCardIsPaidAndThenSavedToTheProfile() throws Exception {
        shop.signIn();
        // Removing the saved card leaves none, so Continue opens the add-card form; await blocks
        // until the delete has finished.
        ShopRule.await(DataManager.getInstance().deleteCreditCard("tok-4111"));
        shop.server.shop.setPaymentsPaid(true);
        OrderPaymentActivity order = payWithNewCard();
        assertEquals("Payment successful\nNumber: 300 1234567\nAmount: $5.000\n**** **** **** 4444\nMastercard\nMore details\nSave card\nLater\n",
                result(order));

        // The shop's setting sends the user to its transactions page; the card waits to be saved.
        Screens.click(order.findViewById(R.id.order_result_new_card_add_card_button));
        Intent page = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(shop.server.url() + "/transactions", page.getDataString());
        // Before it is saved, the new card is kept in PendingCardStore with its full number.
        assertEquals("5555555555554444", PendingCardStore.get().getCardNumber());

        synchronized (shop.server.shop) {
            // The setting is changed under the shop's lock and then reloaded, so the second tap
            // follows the new setting.
            shop.server.shop.data.getAsJsonObject("profile").addProperty("open_profile_after_purchase", true);
        }
        // Without this reload the app would still hold the earlier profile and open the
        // transactions page again.
        ShopRule.await(DataManager.getInstance().getUserProfile());
        Screens.click(order.findViewById(R.id.order_result_new_card_add_card_button));
        ProfileActivity profile = next(ProfileActivity.class);
        assertTrue(order.isFinishing());
        // The profile saves the pending card and lists it with the 03/2031 expiry entered by
        // enterCard.
        Waits.until(() -> Screens.texts(profile).contains("**** **** **** 4444\n03/2031\n"));
        // The old card was deleted, so the shop's first card is the new one.
        assertEquals("4444", shop.server.shop.data.getAsJsonArray("cards").get(0).getAsJsonObject().get("last_four").getAsString());
        // The pending entry is cleared once the card is saved.
        assertNull(PendingCardStore.get());
    }

    @Test
    public void theOrderDetailsShowThePaymentAndSaveAScreenshot() throws Exception {
        shop.signIn();
        ShopRule.await(DataManager.getInstance().deleteCreditCard("tok-4111"));
        shop.server.shop.setPaymentsPaid(true);
        OrderPaymentActivity order = payWithNewCard();
        Screens.click(order.findViewById(R.id.order_result_new_card_more_details));
        OrderPaymentDetailsActivity details = Screens.openNext(OrderPaymentDetailsActivity.class);
        String shown = Screens.texts(details.findViewById(R.id.order_details_layout));
        // Date, time and ids change from run to run, so they are matched by pattern; $ and * are
        // escaped because they are regex metacharacters.
        assertTrue(shown, shown.matches("300 1234567\n\\$5.000\n\\*{4} \\*{4} \\*{4} 4444\n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M\n"
                + "Tarjeta\nTop-up\ntx-\\d+\no-\\d+\nptx-\\d+\nauth-\\d+\nSave screenshot\nDone\n"));

        Screens.click(details.findViewById(R.id.order_details_take_screenshot));
        // The first tap, without the permission, only requests storage access.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The denial is simulated by calling the callback directly with PERMISSION_DENIED, which
        // shows the explaining toast.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("STORAGE permission is required to save screenshot"));
        // Once the permission is granted, the same tap saves exactly one file to the app's
        // pictures directory.
        shadowOf(details).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.click(details.findViewById(R.id.order_details_take_screenshot));
        assertEquals("Screenshot saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, details.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);

        Screens.click(details.findViewById(R.id.order_details_next_text));
        assertTrue(details.isFinishing());
    }

    /** With no saved card, Continue opens the add-card form; the card entered is paid for. */
    private OrderPaymentActivity payWithNewCard() {
        // Chip 0 is $5.000, which the confirmation shows as 5000.
        topUp(openRechargeTab(), 0, null);
        AddCardActivity addCard = next(AddCardActivity.class);
        enterCard(addCard, "5555555555554444");
        Screens.click(addCard.findViewById(R.id.confirm));
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);
        assertTrue(confirmation(confirmation).startsWith("Mastercard **** 4444\nAna Gomez\nana@example.com\n5000\n"));
        return pay(confirmation);
    }
}

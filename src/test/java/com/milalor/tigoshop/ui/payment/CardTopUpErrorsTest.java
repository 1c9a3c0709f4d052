/*
 * Runs the card top-up against a fake shop put into failing states: the amounts fail to load under
 * maintenance, a phone number the shop does not know, an add-card form opened with no payment, and
 * a server stopped before the order. Each test signs in through ShopRule and uses the CardPayment
 * helpers. The failure is switched on just before the step it should hit, and switched off again
 * where the test checks the recovery.
 */
package com.milalor.tigoshop.ui.payment;

import static com.milalor.tigoshop.ui.payment.CardPayment.confirmation;
import static com.milalor.tigoshop.ui.payment.CardPayment.enterCard;
import static com.milalor.tigoshop.ui.payment.CardPayment.message;
import static com.milalor.tigoshop.ui.payment.CardPayment.next;
import static com.milalor.tigoshop.ui.payment.CardPayment.openRechargeTab;
import static com.milalor.tigoshop.ui.payment.CardPayment.pay;
import static com.milalor.tigoshop.ui.payment.CardPayment.result;
import static com.milalor.tigoshop.ui.payment.CardPayment.topUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the card top-up does when the shop cannot serve it: the amounts, the number, the order. */
@RunWith(RobolectricTestRunner.class)
public class CardTopUpErrorsTest {

    @Rule public final ShopRule shop = new ShopRule();

    @Test
    public void amountsThatFailToLoadAreRetried() throws Exception {
        shop.signIn();
        // Maintenance is on before the tab opens, so the amounts request fails and the form shows
        // its retry row instead of the chips.
        shop.server.shop.setConfig("maintenance", true);
        StoreActivity store = openRechargeTab();
        String form = Screens.texts(store.findViewById(R.id.recharge_recyclerView));
        assertTrue(form, form.contains("Top up with a card\n×\nWe couldn't load the amounts.\nRETRY\n"));

        shop.server.shop.setConfig("maintenance", false);
        // With no index and no number only top_up_continue is tapped, which in the failed form is
        // the RETRY shown above.
        topUp(store, null, null);
        // Reloading is asynchronous, so the form is polled until it shows the number and all three
        // amounts.
        Waits.until(() -> Screens.texts(store.findViewById(R.id.recharge_recyclerView))
                .contains("Top up with a card\n300 1234567\n×\n$5.000\n$10.000\n$20.000\nCONTINUE\n"));
    }

    @Test
    public void anotherNumberIsToppedUpOnlyWhenTheShopKnowsIt() throws Exception {
        shop.signIn();
        StoreActivity store = openRechargeTab();
        // Chip 1 is $10.000. The fake shop does not know this number, so its message shows and the
        // flow does not go on.
        topUp(store, 1, "300 9999999");
        assertEquals("Numero desconocido", message());
        // Taking the next started intent and finding none proves Continue opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With no index the earlier chip stays chosen, so the confirmation shows 10000 together
        // with the new number.
        topUp(store, null, "300 1112233");
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);
        assertTrue(confirmation(confirmation).contains("\n10000\n+57300 1112233\n"));
    }

    @Test
    public void theCardFormOfNoPaymentTakesACardAndClosesOnBack() throws Exception {
        shop.signIn();
        AddCardActivity addCard = Screens.open(AddCardActivity.class, AddCardActivity.createIntent(RuntimeEnvironment.getApplication(), null, 0));
        enterCard(addCard, "4111111111111111");
        // Leaving through the toolbar's back icon, without confirming, finishes the form.
        Screens.click(addCard.findViewById(R.id.tbar_back_icon));
        assertTrue(addCard.isFinishing());
    }

    @Test
    public void anOrderTheShopDoesNotAnswerIsNotPaid() throws Exception {
        shop.signIn();
        topUp(openRechargeTab(), 1, null);
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);
        // The server stops only after the confirmation is open, so only the order request goes
        // unanswered.
        shop.server.stop();
        assertEquals("Payment not made\nThe shop could not be reached. Check your connection and try again.\nRetry\nClose\n",
                result(pay(confirmation)));
    }
}

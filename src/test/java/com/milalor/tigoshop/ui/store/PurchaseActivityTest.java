/*
 * Drives the purchase sheet end to end against the test shop that ShopRule serves. Each test signs
 * in, opens the store on a tab through StoreSteps, taps a row to get its PurchaseActivity and
 * accepts it. It then checks both the PurchaseResultActivity texts and the shop's server data. The
 * helpers accept and done carry the flow from sheet to result and back to a restarted store, and
 * balance reads the server's main balance. The signed-in balance starts at 20000, and every
 * expected balance below is derived from it.
 */
package com.milalor.tigoshop.ui.store;

import static com.milalor.tigoshop.ui.store.StoreSteps.row;
import static com.milalor.tigoshop.ui.store.StoreSteps.rows;
import static com.milalor.tigoshop.ui.store.StoreSteps.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    @Before
    public void signIn() throws Exception {
        shop.signIn();
    }

    /** Buys what the sheet offers and opens the result it ends in. */
    private static PurchaseResultActivity accept(PurchaseActivity sheet) {
        // The tap must leave the sheet finishing; openNext then takes the result activity the tap
        // started.
        Screens.click(sheet.findViewById(R.id.accept_button));
        assertTrue(sheet.isFinishing());
        return Screens.openNext(PurchaseResultActivity.class);
    }

    /** The result is closed and the store comes back. */
    private static StoreActivity done(PurchaseResultActivity result, ActivityController<StoreActivity> store) {
        Screens.click(result.findViewById(R.id.purchase_result_done));
        assertTrue(result.isFinishing());
        // The controller was paused and stopped when the sheet opened, so it is restarted and
        // resumed here and its screen shows the state after the purchase.
        store.restart().resume();
        Screens.settle();
        return store.get();
    }

    private double balance() {
        // Locks the server's shop object, as the tests do whenever they touch its data, so the
        // read does not overlap a request the server is handling.
        synchronized (shop.server.shop) {
            return shop.server.shop.data.getAsJsonObject("balance").get("main_balance").getAsDouble();
        }
    }

    @Test
    public void aProductIsBoughtFromTheBalance() {
        ActivityController<StoreActivity> store = StoreSteps.store(AppLinkType.DATA);
        PurchaseActivity sheet = sheet(store, R.id.products_recyclerView, 0);
        // The texts run in screen order, one per line; the $5.000 under Pay with Balance matches
        // the row's listed price.
        assertEquals("Internet 1 GB\n7 dias\n1 GB por 7 dias\nMore\nPay with\nBalance\n$5.000\n"
                + "Pay with mobile money, or top up your balance\nTop up\nPay with mobile money\n",
                Screens.texts(sheet.findViewById(R.id.purchase_content_scroll_layout)));

        PurchaseResultActivity result = accept(sheet);
        assertEquals("Purchase complete\nInternet 1 GB\nCompra exitosa\nDone\n", Screens.texts(result));
        // The server records the product with an expiration 7 days after today, matching the 7
        // dias on the sheet; only the date at the start of the value is compared.
        assertTrue(shop.server.shop.data.toString().contains("{\"name\":\"Internet 1 GB\",\"amount\":\"1 GB\",\"expiration\":\"" + java.time.LocalDate.now().plusDays(7)));
        // 20000 minus the 5000 price leaves 15000 in the store's toolbar.
        assertTrue(Screens.texts(done(result, store)).contains("Balance: $15.000"));
    }

    @Test
    public void aPromoIsSubscribedAndThenShownActive() {
        ActivityController<StoreActivity> store = StoreSteps.store(null);
        PurchaseActivity sheet = sheet(store, R.id.promos_recyclerView, 1);
        // A subscription promo's sheet labels its accept button Subscribe.
        assertEquals("Subscribe", ((android.widget.TextView) sheet.findViewById(R.id.accept_button)).getText().toString());

        PurchaseResultActivity result = accept(sheet);
        assertEquals("Purchase complete\nVideo semanal\nCompra exitosa\nDone\n", Screens.texts(result));
        RecyclerView promos = done(result, store).findViewById(R.id.promos_recyclerView);
        // Once held, the promo row shows Active where its $4.000 price was, and the balance drops
        // from 20000 to 16000.
        assertEquals("SUBSCRIPTION|Video semanal|Video sin consumir datos|Active|", rows(promos).get(1));
        assertTrue(Screens.texts(store.get()).contains("Balance: $16.000"));

        Screens.click(row(promos, 1).findViewById(R.id.promo_item_layout));
        // Tapping an active promo starts no new sheet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPurchaseBeyondTheBalanceIsRefused() {
        // Row 1 of the internet tab costs $25.000, more than the 20000 balance.
        PurchaseResultActivity result = accept(sheet(StoreSteps.store(AppLinkType.DATA), R.id.products_recyclerView, 1));

        assertEquals("Purchase failed\nInternet 5 GB\nSaldo insuficiente\nDone\n", Screens.texts(result));
        // The refusal leaves the balance untouched.
        assertEquals(20000, balance(), 0);
    }

    @Test
    public void anAdvanceIsLentOnTheBalance() {
        // Position 6 of the recharge list is the 5.000 advance: it comes after the card header,
        // form, other ways header, two top up ways and the 2.000 advance.
        PurchaseActivity sheet = sheet(StoreSteps.store(AppLinkType.RECHARGE), R.id.recharge_recyclerView, 6);
        assertEquals("Saldo prestado 5.000\n3 dias\nSaldo al instante\nPay with\nBalance advance\n$5.000\nRepaid with a fee of $500\n"
                + "Top up with mobile money and skip the fee\nTop up\n",
                Screens.texts(sheet.findViewById(R.id.purchase_content_scroll_layout)));
        assertEquals("Get advance", ((android.widget.TextView) sheet.findViewById(R.id.accept_button)).getText().toString());

        assertEquals("Purchase complete\nSaldo prestado 5.000\nPrestamo aprobado\nDone\n", Screens.texts(accept(sheet)));
        // The advance adds 5000 to the balance, taking it from 20000 to 25000, while the debt is
        // the 5000 lent plus the 500 fee, 5500.
        assertEquals(25000, balance(), 0);
        JsonObject score = shop.server.shop.data.getAsJsonObject("lend_score");
        assertEquals(5500, score.get("total_debt").getAsDouble(), 0);
    }

    @Test
    public void aProductWithPrerequisitesOffersThemFirst() {
        PurchaseActivity dialog = sheet(StoreSteps.store(AppLinkType.VOICE), R.id.products_recyclerView, 1);
        RecyclerView prerequisites = dialog.findViewById(R.id.product_prerequisite_recyclerView);
        // Combo 7 dias needs Minutos 100 first, so its sheet lists that product as the only
        // prerequisite row.
        assertEquals(Collections.singletonList("Minutos 100|7 dias|$3.000|"), rows(prerequisites));

        Screens.click(row(prerequisites, 0).findViewById(R.id.product_item_layout));
        // Tapping the prerequisite closes this sheet and opens one for the prerequisite; nothing
        // is bought, so the balance stays at 20000.
        assertTrue(dialog.isFinishing());
        PurchaseActivity sheet = Screens.openNext(PurchaseActivity.class);
        assertTrue(Screens.texts(sheet).startsWith("Minutos 100\n"));
        assertEquals(20000, balance(), 0);
    }

    @Test
    public void theSheetsTopUpButtonTakesTheStoreToItsRechargeTab() {
        ActivityController<StoreActivity> store = StoreSteps.store(null);
        PurchaseActivity sheet = sheet(store, R.id.promos_recyclerView, 0);

        // The top up button closes the sheet without buying; the store's switch to its recharge
        // tab arrives only later, as an intent.
        Screens.click(sheet.findViewById(R.id.recharge_button));
        assertTrue(sheet.isFinishing());
        store.restart().resume();
        // Right after the restart nothing has been started yet.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        Screens.later(500);
        // After Screens.later(500) an intent is waiting; it is handed to the running store as a
        // new intent.
        Intent recharge = Screens.nextStarted();
        store.newIntent(recharge);
        Screens.settle();
        // Tab 3 is the recharge tab, whose first row is the card form headed Top up with a card.
        assertEquals(3, ((TabLayout) store.get().findViewById(R.id.store_tab_layout)).getSelectedTabPosition());
        assertTrue(Screens.texts(store.get()).contains("Top up with a card"));
    }
}

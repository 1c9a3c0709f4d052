/*
 * Checks the store screen as users reach it, either from Home's floating button, banner card or
 * balance card, or opened directly on a tab through StoreSteps. It checks what the store's lists
 * show and what they start. Each test signs in to the test shop that ShopRule serves and reads
 * rows as text through StoreSteps.rows and row. It inspects the intents a tap starts rather than
 * opening those screens. Some tests change the shop first (a config flag, a saved card or the
 * server address) to drive the store's other branches. The test that swaps RxJava's error handler
 * puts it back in a finally block so later tests see the default.
 */
package com.milalor.tigoshop.ui.store;

import static com.milalor.tigoshop.ui.store.StoreSteps.row;
import static com.milalor.tigoshop.ui.store.StoreSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    @Before
    public void signIn() throws Exception {
        shop.signIn();
    }

    /**
     * Home opened with a plain explicit intent; the tests that start from Home begin here.
     */
    private static HomeActivity home() {
        return Screens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** The position of Home's first card of this view type. */
    private static int position(RecyclerView cards, int viewType) {
        // Scans positions from 0 until the adapter reports the wanted view type; the scan stops
        // only on a match, so the caller must ask for a card type Home shows.
        int position = 0;
        while (cards.getAdapter().getItemViewType(position) != viewType) {
            position++;
        }
        return position;
    }

    private static String text(StoreActivity store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    @Test
    public void homesStoreButtonOpensThePromosUnderTheBalance() {
        Screens.click(home().findViewById(R.id.home_store_floating_button));
        StoreActivity store = Screens.openNext(StoreActivity.class);

        // The signed-in shop's balance is 20000, shown in the store's toolbar.
        assertEquals("Balance: $20.000", text(store, R.id.store_tbar_balance));
        // Opened from the floating button, the store is on tab 0, the promos.
        assertEquals(0, ((TabLayout) store.findViewById(R.id.store_tab_layout)).getSelectedTabPosition());
        assertEquals(Arrays.asList("2 GB por 7 dias|Doble de datos|$7.000|", "SUBSCRIPTION|Video semanal|Video sin consumir datos|$4.000|"),
                rows(store.findViewById(R.id.promos_recyclerView)));

        Screens.click(store.findViewById(R.id.store_tbar_back_icon));
        assertTrue(store.isFinishing());
    }

    @Test
    public void homesBannerOpensTheSheetOfThePromoItLinksTo() {
        RecyclerView cards = home().findViewById(R.id.home_recyclerView);
        // Home's card of view type 100 holds the banner; its link opens the store on the promos
        // tab and then the sheet of the 2 GB promo.
        Screens.click(row(cards, position(cards, 100)).findViewById(R.id.home_banner_layout));
        StoreActivity store = Screens.openNext(StoreActivity.class);

        assertEquals(0, ((TabLayout) store.findViewById(R.id.store_tab_layout)).getSelectedTabPosition());
        assertTrue(Screens.texts(Screens.openNext(PurchaseActivity.class)).startsWith("2 GB por 7 dias\nDoble de datos\n"));
    }

    @Test
    public void theInternetAndVoiceTabsListTheirCategories() {
        StoreActivity store = StoreSteps.store(null).get();
        TabLayout tabs = store.findViewById(R.id.store_tab_layout);

        // Tabs 1 and 2 fill the same products list with their own category, so each selection is
        // settled before the rows are read.
        tabs.getTabAt(1).select();
        Screens.settle();
        assertEquals(Arrays.asList("Internet 1 GB|7 dias|$5.000|", "Internet 5 GB|30 dias|$25.000|", "SUBSCRIPTION|Musica ilimitada|30 dias|$6.000|"),
                rows(store.findViewById(R.id.products_recyclerView)));

        tabs.getTabAt(2).select();
        Screens.settle();
        assertEquals(Arrays.asList("Minutos 100|7 dias|$3.000|", "Combo 7 dias|7 dias|$8.000|"),
                rows(store.findViewById(R.id.products_recyclerView)));
    }

    @Test
    public void homesRechargeIconOpensTheCardFormTheOtherWaysAndTheAdvances() {
        RecyclerView cards = home().findViewById(R.id.home_recyclerView);
        // View type 102 is the balance card with the recharge icon; the icon opens the store on
        // tab 3, the recharge tab.
        Screens.click(row(cards, position(cards, 102)).findViewById(R.id.core_balance_internet_card_recharge_icon));
        StoreActivity store = Screens.openNext(StoreActivity.class);

        assertEquals(3, ((TabLayout) store.findViewById(R.id.store_tab_layout)).getSelectedTabPosition());
        RecyclerView list = store.findViewById(R.id.recharge_recyclerView);
        // The empty string is row 3, which later opens the mobile money app's page and has no text
        // of its own; the form row shows the saved number, a clear button and CONTINUE, and its
        // amounts sit in a nested list.
        assertEquals(Arrays.asList("Top up with a card|", "300 1234567|×|CONTINUE|", "Other ways to top up|", "", "Top up online|",
                "ADVANCE|Saldo prestado 2.000|3 dias|$2.000|", "ADVANCE|Saldo prestado 5.000|3 dias|$5.000|"), rows(list));
        assertEquals("$5.000\n$10.000\n$20.000\n", Screens.texts(row(list, 1).findViewById(R.id.top_up_amount_list)));
    }

    @Test
    public void theCardFormHandsTheNumberAndAmountToTheSavedCardOrToANewOne() {
        RecyclerView list = StoreSteps.store(AppLinkType.RECHARGE).get().findViewById(R.id.recharge_recyclerView);
        View form = row(list, 1);

        // Child 1 of the amount list is $10.000, which reaches the payment model as the string
        // 10000.
        Screens.click(((RecyclerView) form.findViewById(R.id.top_up_amount_list)).getChildAt(1));
        Screens.click(form.findViewById(R.id.top_up_continue));

        Intent confirmation = Screens.nextStarted();
        assertEquals(CardPaymentConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        PaymentModel payment = confirmation.getParcelableExtra("payment_model");
        // Only the digits are compared, so separators in the formatted number do not matter.
        assertEquals("573001234567", payment.getCardPaymentInfo().getPhoneNumber().replaceAll("\\D", ""));
        assertEquals("10000", payment.getCardPaymentInfo().getTopUpAmount().getValue());
        // With a card saved on the shop, the form goes straight to confirming with that card's
        // token.
        assertEquals(PaymentModel.PaymentType.EXISTING_CARD, payment.getPaymentType());
        assertEquals("tok-4111", payment.getSavedCards().getSelectedCard().getToken());

        // Removing the first saved card on the server, under the server shop's lock, sends the
        // same form to adding a card instead.
        synchronized (shop.server.shop) {
            shop.server.shop.data.getAsJsonArray("cards").remove(0);
        }
        Screens.click(form.findViewById(R.id.top_up_continue));
        Intent addCard = Screens.nextStarted();
        assertEquals(AddCardActivity.class.getName(), addCard.getComponent().getClassName());
        // The add card screen gets launch mode 0 and still carries the $10.000 chosen before.
        assertEquals(0, addCard.getIntExtra("launch_mode", -1));
        assertEquals("10000", ((PaymentModel) addCard.getParcelableExtra("payment_model")).getCardPaymentInfo().getTopUpAmount().getValue());
    }

    @Test
    public void theCardFormWantsAnAmountAndANumberTheShopKnows() {
        RecyclerView list = StoreSteps.store(AppLinkType.RECHARGE).get().findViewById(R.id.recharge_recyclerView);
        View form = row(list, 1);

        // With no amount chosen, CONTINUE starts nothing.
        Screens.click(form.findViewById(R.id.top_up_continue));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Screens.click(((RecyclerView) form.findViewById(R.id.top_up_amount_list)).getChildAt(0));
        ((EditText) form.findViewById(R.id.top_up_phone_number_input)).setText("300 9999999");
        Screens.click(form.findViewById(R.id.top_up_continue));
        assertTrue(Screens.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Numero desconocido"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aStoreThatCannotSellListsOnlyTheAdvances() {
        // The flag is set on the server, and the config reload is awaited so the app holds the new
        // value before the store opens.
        shop.server.shop.setConfig("store_available", false);
        ShopRule.await(DataManager.getInstance().loadConfig());
        List<Throwable> crashes = new ArrayList<>();  // what would end the app on a phone
        // Errors that reach RxJava's global handler would end the app on a device; collecting them
        // lets the test fail on them instead.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            RecyclerView list = StoreSteps.store(AppLinkType.RECHARGE).get().findViewById(R.id.recharge_recyclerView);
            // Without selling, the recharge tab keeps only the two advances.
            assertEquals(Arrays.asList("ADVANCE|Saldo prestado 2.000|3 dias|$2.000|", "ADVANCE|Saldo prestado 5.000|3 dias|$5.000|"), rows(list));
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void theOtherWaysOpenTheMobileMoneyAppsPageAndTheTopUpSite() {
        RecyclerView list = StoreSteps.store(AppLinkType.RECHARGE).get().findViewById(R.id.recharge_recyclerView);

        // Row 3 opens the mobile money app's page in the market, and row 4 opens the shop's top up
        // page on the test server.
        Screens.click(row(list, 3).findViewById(R.id.top_up_method_layout));
        assertEquals("market://details?id=com.milalor.money", Screens.nextStarted().getDataString());

        Screens.click(row(list, 4).findViewById(R.id.top_up_method_layout));
        assertEquals(shop.server.url() + "/topup", Screens.nextStarted().getDataString());
    }

    @Test
    public void aListThatCannotLoadShowsWhyAndLoadsAgainOnRetry() {
        // Pointing shop.url at a local port where nothing answers makes the voice tab's load fail,
        // and the store shows this in its error layout.
        System.setProperty("shop.url", "http://127.0.0.1:1");
        StoreActivity store = StoreSteps.store(AppLinkType.VOICE).get();
        assertEquals("No connection. Check your network and try again.\nRetry\n", Screens.texts(store.findViewById(R.id.error_layout)));

        // Restoring the server's address before Retry lets the second load succeed, which hides
        // the error and fills in the two voice products.
        System.setProperty("shop.url", shop.server.url());
        Screens.click(store.findViewById(R.id.error_retry_text));
        assertEquals(View.GONE, store.findViewById(R.id.error_layout).getVisibility());
        assertEquals(2, rows(store.findViewById(R.id.products_recyclerView)).size());
    }
}

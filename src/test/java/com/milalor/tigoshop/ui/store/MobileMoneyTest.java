/*
 * Buys Internet 1 GB from the store with mobile money against the ShopRule server. Paying sends
 * the browser to the server's top-up page. Its redirect comes back as an app link that travels
 * through AppLinkActivity, SplashActivity and HomeActivity to the store, which then checks the
 * transaction. While it is unpaid, the store shows a pending banner and the product sheet blocks
 * another purchase. Once the server marks payments paid, the store opens the result screen and the
 * first balance category gains an item.
 */
package com.milalor.tigoshop.ui.store;

import static com.milalor.tigoshop.ui.store.StoreSteps.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.AppLinkActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Internet 1 GB paid by mobile money: the payment page, then the status the store checks. */
@RunWith(RobolectricTestRunner.class)
public class MobileMoneyTest {

    /**
     * The pending banner's texts as Screens.texts joins them, each followed by a newline.
     */
    private static final String PENDING = "You have a mobile money purchase waiting for payment.\nCheck status\n";

    @Rule public final ShopRule shop = new ShopRule();

    private ActivityController<StoreActivity> store;

    /**
     * Every test starts signed in, on the store opened for AppLinkType.DATA.
     */
    @Before
    public void signIn() throws Exception {
        shop.signIn();
        store = StoreSteps.store(AppLinkType.DATA);
    }

    /** Starts paying for Internet 1 GB by mobile money; answers the payment page the browser is sent to. */
    private Intent payByMobileMoney() {
        // Opens the sheet of the first product in the list and taps the mobile money button. The
        // sheet must finish, which leaves the browser intent as the next started one.
        PurchaseActivity sheet = sheet(store, R.id.products_recyclerView, 0);
        Screens.click(sheet.findViewById(R.id.open_tigo_money_button));
        assertTrue(sheet.isFinishing());
        return Screens.nextStarted();
    }

    /**
     * The banner is the parent of its check-status button, so its texts and visibility cover the
     * whole banner.
     */
    private static View banner(StoreActivity store) {
        return (View) store.findViewById(R.id.check_status_banner_button).getParent();
    }

    /**
     * Counts the items of the first balance category under the shop lock. The count goes from 1 to
     * 2 once the purchase is paid.
     */
    private int internetPackages() {
        synchronized (shop.server.shop) {
            JsonObject data = shop.server.shop.data.getAsJsonObject("balance").getAsJsonArray("categories").get(0).getAsJsonObject();
            return data.getAsJsonArray("items").size();
        }
    }

    @Test
    public void thePaymentPageSendsTheUserBackToTheStoreWhichFindsItUnpaid() throws Exception {
        Intent page = payByMobileMoney();
        assertTrue(page.getDataString(), page.getDataString().startsWith(shop.server.url() + "/topup?transaction_id="));

        // The page's redirect link is opened through the app link screen, then each screen it
        // leads to is opened in turn until the store.
        Screens.open(AppLinkActivity.class, Screens.browse(page));
        Screens.openNext(SplashActivity.class);
        Screens.openNext(HomeActivity.class);
        StoreActivity back = Screens.openNext(StoreActivity.class);

        assertEquals(1, ((TabLayout) back.findViewById(R.id.store_tab_layout)).getSelectedTabPosition());
        // The unpaid check shows an error dialog carrying the server's status message, and the
        // pending banner stays.
        assertEquals("Something went wrong\nPago pendiente de autorizacion\nTry again with mobile money\n",
                Screens.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals(PENDING, Screens.texts(banner(back)));
        // Nothing is added to the balance while the purchase is unpaid.
        assertEquals(1, internetPackages());
    }

    @Test
    public void theSheetOfAPendingPurchaseChecksItAndOncePaidItEnds() {
        payByMobileMoney();
        // The store is restarted, as on return from the browser, with the purchase still pending.
        store.restart().resume();
        Screens.settle();
        PurchaseActivity sheet = sheet(store, R.id.products_recyclerView, 0);
        // Left for another app and come back to: the sheet checks the purchase again and keeps its one box.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(sheet);
        host.callActivityOnStop(sheet);
        host.callActivityOnRestart(sheet);
        host.callActivityOnStart(sheet);
        host.callActivityOnResume(sheet);
        // After the pause and resume cycle, the accept button stays disabled and the pending text
        // still shows.
        assertFalse(sheet.findViewById(R.id.accept_button).isEnabled());
        assertTrue(Screens.texts(sheet).contains(PENDING));

        Screens.click(sheet.findViewById(R.id.open_tigo_money_button));
        assertTrue(sheet.isFinishing());
        store.restart().resume();
        Screens.later(500);
        // The server marks payments paid before the next started intent reaches the store as a new
        // intent. The check this triggers therefore finds the purchase paid.
        shop.server.shop.setPaymentsPaid(true);
        store.newIntent(Screens.nextStarted());
        Screens.settle();

        PurchaseResultActivity result = Screens.openNext(PurchaseResultActivity.class);
        assertEquals("Purchase complete\nInternet 1 GB\nYour purchase was successful.\nDone\n", Screens.texts(result));
        assertEquals(View.GONE, banner(store.get()).getVisibility());
        assertEquals(2, internetPackages());
        // main_balance is still 20000 after the purchase.
        assertEquals(20000, shop.server.shop.data.getAsJsonObject("balance").get("main_balance").getAsDouble(), 0);
    }

    @Test
    public void anAccountThatCannotPayIsToldSoAndCannotBuy() {
        synchronized (shop.server.shop) {
            // With mfs_account unsupported, the sheet disables accept and shows the price with the
            // can't-pay message.
            shop.server.shop.data.getAsJsonObject("mfs_account").addProperty("supported", false);
        }
        PurchaseActivity sheet = sheet(store, R.id.products_recyclerView, 0);

        assertFalse(sheet.findViewById(R.id.accept_button).isEnabled());
        assertTrue(Screens.texts(sheet).contains("$5.000\nYour mobile money account can't pay for purchases.\nCancel\n"));
    }
}

/*
 * Drives the home screen under Robolectric against the shop server that ShopRule runs. Each test
 * signs in through open(), starts HomeActivity, then reads texts or clicks views and checks either
 * the rendered cards or the next started Intent. Between steps the tests change the shop's data or
 * config, or stop the server, so that a pull, a header refresh or a config reload shows its effect
 * on the same open screen. card() finds a home row by its view type rather than its position, and
 * every click that launches a screen is followed by exactly one read of Screens.nextStarted(), so
 * the order of checks matters.
 */
package com.milalor.tigoshop.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.help.HelpActivity;
import com.milalor.tigoshop.ui.internetDetails.InternetDetailsActivity;
import com.milalor.tigoshop.ui.profile.ProfileActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.pushwoosh.Pushwoosh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Home as the splash opens it after sign-in: the balance cards, refresh, errors, navigation, the tutorial and the push token. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own rule and
     * shop state.
     */
    @Rule public final ShopRule shop = new ShopRule();

    /**
     * Set only by open(); the signed-out test never calls it and leaves this null.
     */
    private HomeActivity home;

    @Test
    public void showsTheSignedInUsersBalancesInTheirCards() throws Exception {
        open();
        // The toolbar shows the signed-in number with a space after its first three digits.
        assertEquals("300 1234567", ((TextView) home.findViewById(R.id.tbar_msisdn)).getText().toString());
        // The whole card is compared, so every text and its order are pinned; each expected text
        // ends with a newline, including the last one.
        assertEquals("Available\n$20.000\n1,0 GB\nRecharge\n", Screens.texts(card(102)));
        assertTrue(Screens.texts(card(103)).contains("Available to borrow\n$5.000"));
        assertTrue(Screens.texts(card(105)).contains("Internet 1 GB\nExpires 31/01/2030"));
        assertTrue(Screens.texts(card(107)).contains("Minutos 100"));
        // A card with no package shows only its title and the empty message, so it is also
        // compared whole.
        assertEquals("SMS\nNo active packages\n", Screens.texts(card(108)));
        assertTrue(Screens.texts(card(104)).contains("Redes sociales"));
        assertTrue(Screens.texts(card(100)).contains("Mas datos\n2 GB por 7 dias"));
    }

    @Test
    public void thePushTokenIsSentToTheShop() throws Exception {
        open();
        // The shop must have recorded exactly one device, the push SDK's current token, so
        // registering twice while opening would fail here.
        assertEquals(Collections.singletonList(Pushwoosh.getInstance().getPushToken()), shop.server.shop.devices);
    }

    @Test
    public void aPullShowsTheNewBalance() throws Exception {
        open();
        // The balance is changed on the server while holding the shop object's monitor; 15000 is
        // rendered "$15.000" in the same way the initial 20000 shows as "$20.000".
        synchronized (shop.server.shop) {
            shop.server.shop.data.getAsJsonObject("balance").addProperty("main_balance", 15000);
        }
        SwipeRefreshLayout swipe = home.findViewById(R.id.home_swipe_refresh);
        Screens.pull(swipe);
        assertTrue(Screens.texts(card(102)).contains("$15.000"));
        // The pull has finished by this point, and the spinner must have been turned off rather
        // than left spinning.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFailedRefreshKeepsTheBalancesAndTellsWhy() throws Exception {
        open();
        View error = home.findViewById(R.id.error_notification_layout);
        // With maintenance on, the refresh fails, and the cards must keep the 20000 balance they
        // already showed.
        shop.server.shop.setConfig("maintenance", true);
        Screens.pull(home.findViewById(R.id.home_swipe_refresh));
        assertEquals("Something went wrong. Please try again.\n", Screens.texts(error));
        assertTrue(Screens.texts(card(102)).contains("$20.000"));

        shop.server.shop.setConfig("maintenance", false);
        // The refresh control in the header of the card with view type 101 retries; a success must
        // hide the error bar again.
        Screens.click(card(101).findViewById(R.id.main_balance_header_refresh_layout));
        assertEquals(View.GONE, error.getVisibility());

        // With the server stopped the request cannot connect, which produces a different message
        // from the maintenance failure.
        shop.server.stop();
        Screens.pull(home.findViewById(R.id.home_swipe_refresh));
        assertEquals("No connection. Check your network and try again.\n", Screens.texts(error));
    }

    @Test
    public void theToolbarAndTheStoreButtonOpenTheirScreens() throws Exception {
        open();
        // All three toolbar parts open the profile; each click is checked before the next one so
        // the intents stay paired.
        for (int id : new int[] {R.id.tbar_profile_icon, R.id.tbar_msisdn, R.id.tbar_msisdn_title}) {
            Screens.click(home.findViewById(id));
            assertStarted(ProfileActivity.class);
        }
        Screens.click(home.findViewById(R.id.tbar_help_icon));
        assertStarted(HelpActivity.class);
        Screens.click(home.findViewById(R.id.home_store_floating_button));
        assertStarted(StoreActivity.class);
    }

    @Test
    public void theCardsOpenTheirSectionOfTheStore() throws Exception {
        open();
        Screens.click(card(102).findViewById(R.id.core_balance_internet_card_recharge_icon));
        assertEquals(AppLinkType.RECHARGE, storeLink());
        Screens.click(title(card(105), R.id.internet_balance_card_recyclerView));
        assertEquals(AppLinkType.DATA, storeLink());
        Screens.click(title(card(107), R.id.balance_card_recyclerView));
        assertEquals(AppLinkType.VOICE, storeLink());
        // With no package the title stays unclickable, so tapping it would start nothing.
        assertFalse("a card with no package opens nothing", title(card(108), R.id.balance_card_recyclerView).isClickable());

        Screens.click(card(100).findViewById(R.id.home_banner_layout));
        // The banner's intent is read once and its AppLink is checked for both its type and its
        // product id.
        Intent banner = Screens.nextStarted();
        assertEquals(AppLinkType.PROMO, ((AppLink) banner.getParcelableExtra("APP_LINK_KEY")).getType());
        assertEquals("promo-2gb", ((AppLink) banner.getParcelableExtra("APP_LINK_KEY")).getProductId());
    }

    @Test
    public void theUsageLinkOpensTheUsageScreenOrElseItsWebPage() throws Exception {
        open();
        Screens.click(card(105).findViewById(R.id.internet_balance_card_usage_details_text));
        assertStarted(InternetDetailsActivity.class);

        shop.server.shop.setConfig("internet_details_enabled", false);
        shop.server.shop.setConfig("internet_details_web_enabled", true);
        // The config is reloaded and awaited before the click; otherwise the click could still see
        // the old flags and open the native screen.
        ShopRule.await(DataManager.getInstance().loadConfig());
        Screens.click(card(105).findViewById(R.id.internet_balance_card_usage_details_text));
        // The web fallback opens the server's base URL followed by "/usage".
        assertEquals(shop.server.url() + "/usage", Screens.nextStarted().getDataString());
    }

    @Test
    public void theTutorialShowsOnceAndTheFirstTouchDismissesIt() throws Exception {
        open();
        View tutorial = home.findViewById(R.id.tutorial_view_layout);
        View store = home.findViewById(R.id.home_store_floating_button);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // While the tutorial covers the screen, the store button must not take clicks.
        assertFalse(store.isClickable());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to dismiss it; no ACTION_UP is sent.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(store.isClickable());

        // A second HomeActivity in the same test must skip the tutorial, so the "already shown"
        // state has to outlive the first instance.
        HomeActivity again = Screens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertEquals(View.GONE, again.findViewById(R.id.tutorial_view_layout).getVisibility());
    }

    @Test
    public void aSignedOutUserIsSentToTheSplash() {
        // No sign-in and only create(), so creation by itself must redirect to the splash and
        // finish.
        HomeActivity signedOut = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).create().get();
        assertStarted(SplashActivity.class);
        assertTrue(signedOut.isFinishing());
    }

    /**
     * Sign-in has to happen before the activity is created, since a signed-out home redirects at
     * creation as the last test shows.
     */
    private void open() throws Exception {
        shop.signIn();
        home = Screens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** The card of the view type: the banner and the data card come in whichever order their loads answer. */
    private View card(int viewType) {
        // Scans the adapter's positions rather than the list's visible children and takes the row
        // view at the first position with a matching type.
        RecyclerView list = home.findViewById(R.id.home_recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) {
                return Screens.row(list, i);
            }
        }
        // A missing card fails with its type in the message instead of a later null dereference.
        throw new AssertionError("no card of type " + viewType);
    }

    /** The first balance's title in the card's list. */
    private static View title(View card, int listId) {
        // Reads child 0 of the card's inner list, so that list must already be laid out with at
        // least one row.
        return ((RecyclerView) card.findViewById(listId)).getChildAt(0).findViewById(R.id.balance_item_title);
    }

    private static AppLinkType storeLink() {
        Intent store = Screens.nextStarted();
        // Fails if the click started anything other than the store, before its AppLink is read.
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        return ((AppLink) store.getParcelableExtra("APP_LINK_KEY")).getType();
    }

    private static void assertStarted(Class<?> type) {
        // Compares class names, so it only checks which activity was targeted, not any extras.
        assertEquals(type.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}

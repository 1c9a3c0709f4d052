/*
 * Tests the app's link entry. An incoming view intent or push message must resolve to
 * AppLinkActivity, which finishes at once and starts the splash. SplashFlow helpers then follow
 * the splash through home to the store and the product screen. enter() checks the routing and
 * returns the splash intent, and next() takes each following screen in the order the app starts
 * them.
 */
package com.milalor.tigoshop.ui.deeplink;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.milalor.tigoshop.ui.splash.SplashFlow.browse;
import static com.milalor.tigoshop.ui.splash.SplashFlow.network;
import static com.milalor.tigoshop.ui.splash.SplashFlow.next;
import static com.milalor.tigoshop.ui.splash.SplashFlow.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.ui.splash.SplashFlow;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLinkActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /** The host opens the app's entry for the intent, which hands the splash its intent. */
    private static Intent enter(Intent intent) {
        // Setting the package limits resolution to this app, so the check tests the manifest's own
        // filters for AppLinkActivity.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(AppLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertTrue(Screens.open(AppLinkActivity.class, intent).isFinishing());
        Intent splash = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        return splash;
    }

    private static Intent push(String event) {
        // The event JSON is carried as a string inside the "u" field of the push payload. Callers
        // therefore pass it already quoted and escaped.
        return new Intent("com.milalor.tigoshop.co.MESSAGE").putExtra("PUSH_RECEIVE_EVENT", "{\"u\": " + event + "}");
    }

    @Test
    public void aPushOpensItsPromoThroughTheSplashHomeAndStore() throws Exception {
        shop.signIn();
        // A promo push for promo-2gb. The mask checks that both NEW_TASK and CLEAR_TASK are set,
        // so the splash begins a fresh task, and ignores any other flags.
        Intent splash = enter(push("\"{\\\"id\\\": \\\"p-1\\\", \\\"type\\\": \\\"promo\\\", \\\"product_id\\\": \\\"promo-2gb\\\"}\""));
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, splash.getFlags() & fresh);
        Screens.open(SplashActivity.class, splash);
        next(HomeActivity.class);
        next(StoreActivity.class);
        Activity purchase = next(PurchaseActivity.class);
        shows(purchase, "Doble de datos");
    }

    @Test
    public void aLinkOpenedSignedOutSignsInFirstThenOpensItsSection() throws Exception {
        // Wi-Fi is reported, and while signed out the splash offers the login button. browse walks
        // the sign-in pages, and afterwards the voice link still leads through home to the store
        // showing "Minutos 100".
        network(TYPE_WIFI);
        ActivityController<SplashActivity> splash = SplashFlow.splash(
                enter(new Intent(Intent.ACTION_VIEW, Uri.parse("com.milalor.tigoshop.co://voice?source=sms"))));
        shows(splash.get(), splash.get().getString(R.string.login));
        Screens.click(splash.get().findViewById(R.id.splash_login_button));
        browse(splash);
        next(HomeActivity.class);
        Activity store = next(StoreActivity.class);
        shows(store, "Minutos 100");
    }

    @Test
    public void anUnknownLinkOrUnreadablePushStartsTheSplashWithNoLink() {
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.parse("com.milalor.tigoshop.co://nowhere")),
                push("not json")}) {
            Intent splash = enter(intent);
            // An unknown host or a push that is not JSON still starts the splash, but with no
            // APP_LINK_KEY extra. The intent's text serves as the failure message.
            assertTrue(splash.toString(), splash.getExtras() == null || !splash.hasExtra("APP_LINK_KEY"));
        }
    }
}

/*
 * Acts as the device and host around the splash: it sets the radios the app reads, builds
 * activities from the launcher or a given intent, plays the browser and routes app links back. An
 * app link always passes through AppLinkActivity, which must finish and start the splash with
 * CLEAR_TOP. openLink then pauses and stops the existing splash controller, hands it the new
 * intent and resumes it, rather than building a new one. Every step ends in Screens.settle or
 * Waits.until, so callers see the app at rest.
 */
package com.milalor.tigoshop.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.AppLinkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's side of the sign-in: the radios, the launcher, the browser and the app links it hands back. */
public final class SplashFlow {

    private SplashFlow() {
    }

    /** Connected through Wi-Fi (type ConnectivityManager.TYPE_WIFI), on mobile data (TYPE_MOBILE, data on), or offline (-1, data off). */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network. Any other type gets a connected, available
        // NetworkInfo of that type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        // The Wi-Fi slot holds the network only for TYPE_WIFI. For mobile or offline it is null,
        // so a lookup of the Wi-Fi network finds none. For example, network(TYPE_WIFI) sets the
        // active and Wi-Fi info and turns data off.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
        // Telephony data is on only for TYPE_MOBILE; -1 turns it off as well.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(type == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Starts the app's launcher, as the host does, and waits until the loaded config has led it on: to the
     * login button, to the login page in its web view, or to another screen.
     */
    public static ActivityController<SplashActivity> launch() {
        // Uses the package manager's launch intent, so whichever activity the manifest marks as
        // launcher is the one started.
        ActivityController<SplashActivity> splash = splash(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        SplashActivity activity = splash.get();
        // Any of three states ends the wait: the splash finished on its way to another screen, the
        // login button became visible, or the web view was asked to load a page.
        Waits.until(() -> activity.isFinishing()
                || activity.findViewById(R.id.splash_login_button).getVisibility() == View.VISIBLE
                || shadowOf((WebView) activity.findViewById(R.id.tigo_id_web_view)).getLastLoadedUrl() != null);
        Screens.settle();
        return splash;
    }

    public static ActivityController<SplashActivity> splash(Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Screens.settle();
        return splash;
    }

    /** The browser opens the page the app started last; the app link it redirects to comes back to the splash. */
    public static void browse(ActivityController<SplashActivity> splash) throws Exception {
        // Consumes the last started intent, which must be a VIEW. Screens.browse answers it and
        // returns the app link the page redirects to.
        Intent page = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        openLink(splash, Screens.browse(page));
    }

    /**
     * The host hands an app link to the activity the manifest names for it, whose intent for the splash
     * reaches the splash below it (single top, cleared top) while the splash is in the background.
     */
    public static void openLink(ActivityController<SplashActivity> splash, Intent link) {
        // The manifest must resolve the link to AppLinkActivity; otherwise the method fails before
        // touching the splash lifecycle.
        assertEquals(AppLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // The splash is paused and stopped first, since it is in the background while
        // AppLinkActivity runs.
        splash.pause().stop();
        assertTrue(Screens.open(AppLinkActivity.class, link).isFinishing());
        Intent back = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The intent goes to the stopped splash, which restart and resume then bring back to the
        // front. This stands in for a single-top activity reached through CLEAR_TOP.
        splash.newIntent(back).restart().resume();
        Screens.settle();
    }

    /** Waits until the app starts an activity, which must be of the given type, and opens it. */
    public static <T extends Activity> T next(Class<T> type) {
        // peek leaves the intent in place for Screens.openNext, which opens it as the given type.
        Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Screens.openNext(type);
    }

    /** Waits until the activity shows the text. */
    public static void shows(Activity activity, String text) {
        try {
            Waits.until(() -> Screens.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" is not among:\n" + Screens.texts(activity));
        }
    }
}

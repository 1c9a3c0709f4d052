/*
 * Drives the splash sign-in end to end against the ShopRule test server. SplashFlow fakes the
 * radios, launches the app, plays the browser and hands app links back. The network type picks the
 * path: on Wi-Fi a login button opens the login page in the browser. On mobile data the login page
 * loads at once in an embedded web view, which gives way to the browser if no redirect comes in
 * time. A successful sign-in opens Home, which must show the expected balance text. Failures,
 * logout, refused account types and the update screen are covered as well.
 */
package com.milalor.tigoshop.ui.splash;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.milalor.tigoshop.ui.splash.SplashFlow.browse;
import static com.milalor.tigoshop.ui.splash.SplashFlow.launch;
import static com.milalor.tigoshop.ui.splash.SplashFlow.network;
import static com.milalor.tigoshop.ui.splash.SplashFlow.next;
import static com.milalor.tigoshop.ui.splash.SplashFlow.openLink;
import static com.milalor.tigoshop.ui.splash.SplashFlow.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.profile.ProfileActivity;
import com.milalor.tigoshop.ui.updateApp.UpdateAppActivity;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AuthUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    private static View view(ActivityController<SplashActivity> splash, int id) {
        return splash.get().findViewById(id);
    }

    private static ShadowWebView webView(ActivityController<SplashActivity> splash) {
        return shadowOf((WebView) view(splash, R.id.tigo_id_web_view));
    }

    /** The page the embedded web view was asked to load redirects to an app link, which its client catches. */
    private static void redirectInWebView(ActivityController<SplashActivity> splash) throws Exception {
        ShadowWebView web = webView(splash);
        Uri link = ShopRule.redirect(web.getLastLoadedUrl());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) view(splash, R.id.tigo_id_web_view), link.toString()));
        Screens.settle();
    }

    /**
     * Builds an app link on AuthUtils.REDIRECT_URI with the given query, as the login page would
     * redirect to. It is delivered to the splash through the app link screen.
     */
    private static void authLink(ActivityController<SplashActivity> splash, String query) {
        openLink(splash, new Intent(Intent.ACTION_VIEW, Uri.parse(AuthUtils.REDIRECT_URI + "?" + query)));
    }

    /**
     * The edit is made under the shop object's lock, as the other edits of server data in these
     * tests are.
     */
    private void profile(String field, String value) {
        synchronized (shop.server.shop) {
            shop.server.shop.data.getAsJsonObject("profile").addProperty(field, value);
        }
    }

    @Test
    public void onWifiTheLoginButtonSignsInThroughTheBrowserAndOpensHome() throws Exception {
        network(TYPE_WIFI);
        ActivityController<SplashActivity> splash = launch();
        assertEquals(View.VISIBLE, view(splash, R.id.splash_login_button).getVisibility());
        assertEquals(View.GONE, view(splash, R.id.login_loading_pbar).getVisibility());
        Screens.click(view(splash, R.id.splash_login_button));
        // peek leaves the started intent in the queue, so browse can take it next.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString()
                .startsWith(shop.server.url() + "/auth/login?"));
        browse(splash);
        shows(next(HomeActivity.class), "$20.000");
        assertTrue(AuthUtils.hasSession());
        // A browser sign-in leaves isUseWebAuth false; the web-view sign-in in the next test
        // leaves it true.
        assertFalse(AppPreferences.getInstance().isUseWebAuth());
    }

    @Test
    public void onMobileDataTheSignInStartsByItselfInTheWebView() throws Exception {
        network(TYPE_MOBILE);
        ActivityController<SplashActivity> splash = launch();
        assertEquals(View.GONE, view(splash, R.id.splash_login_button).getVisibility());
        assertTrue(webView(splash).getLastLoadedUrl().startsWith(shop.server.url() + "/auth/login?"));
        WebView web = (WebView) view(splash, R.id.tigo_id_web_view);
        // The login page's own URL is not an app link, so the client returns false and the web
        // view loads it normally.
        assertFalse(webView(splash).getWebViewClient().shouldOverrideUrlLoading(web, shop.server.url() + "/auth/login"));
        redirectInWebView(splash);
        shows(next(HomeActivity.class), "$20.000");
        assertTrue(AppPreferences.getInstance().isUseWebAuth());
        // Nothing is started well past the fallback delay. So a sign-in completed in the web view
        // cancels the timer that would hand the login to the browser.
        Screens.later(5000);  // the web view's timeout is off
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWebViewThatDoesNotRedirectWithinFourSecondsGivesWayToTheBrowser() throws Exception {
        network(TYPE_MOBILE);
        ActivityController<SplashActivity> splash = launch();
        // The two steps reach 4400 ms with nothing started. The next 200 ms (4600 ms in total)
        // must bring the browser, so the fallback fires between those two marks.
        Screens.later(3900);
        Screens.later(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Screens.later(200);
        browse(splash);
        shows(next(HomeActivity.class), "$20.000");
        assertFalse(AppPreferences.getInstance().isUseWebAuth());
    }

    @Test
    public void aLoginRetriedOnMobileDataAfterTheWebViewGaveWayLoadsInItAgain() throws Exception {
        network(TYPE_MOBILE);
        ActivityController<SplashActivity> splash = launch();
        // By 4500 ms the web view has given way, so the browser's login page is the next started
        // intent.
        Screens.later(4500);
        assertTrue(Screens.nextStarted().getDataString().startsWith(shop.server.url() + "/auth/login?"));
        authLink(splash, "error=access_denied&error_description=refused");
        // After a refused sign-in, tapping the login button on mobile data must reuse the same web
        // view. That web view was not destroyed when it gave way to the browser.
        Screens.click(view(splash, R.id.splash_login_button));

        assertFalse(webView(splash).wasDestroyCalled());
        redirectInWebView(splash);
        shows(next(HomeActivity.class), "$20.000");
    }

    @Test
    public void aFailedSignInShowsItsErrorAndTheLoginButtonOrRetriesInTheBrowser() {
        network(TYPE_WIFI);
        ActivityController<SplashActivity> splash = launch();
        // access_denied shows the generic sign-in error and brings back the login button.
        authLink(splash, "error=access_denied&error_description=refused");
        shows(splash.get(), splash.get().getString(R.string.tigo_id_generic_error_message));
        assertEquals(View.VISIBLE, view(splash, R.id.splash_login_button).getVisibility());

        // A code the server does not know fails the token exchange. The splash shows the retry
        // message and stores no session.
        authLink(splash, "action=login&code=unknown");
        shows(splash.get(), splash.get().getString(R.string.error_please_try_again));
        assertEquals(View.VISIBLE, view(splash, R.id.splash_login_button).getVisibility());
        assertFalse(AuthUtils.hasSession());

        // interaction_required shows no error: the splash hides the button and opens the login
        // page in the browser about 500 ms later.
        authLink(splash, "error=interaction_required");
        Waits.until(() -> view(splash, R.id.splash_login_button).getVisibility() == View.GONE);
        Screens.later(500);
        assertTrue(Screens.nextStarted().getDataString().startsWith(shop.server.url() + "/auth/login?"));
    }

    @Test
    public void logOutFromTheProfileClearsTheSessionAndShowsTheLoginButton() throws Exception {
        network(TYPE_WIFI);
        // Starts with a session and opens Profile directly, without going through the splash.
        shop.signIn();
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        Screens.click(profile.findViewById(R.id.profile_logout_text));
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(profile.isFinishing());
        Intent logout = Screens.nextStarted();
        // Masking keeps only these two flags, so both must be set: the logout screen starts in a
        // new task that replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                logout.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The splash is built from the logout intent itself. It drops the session, then about 500
        // ms later sends the browser to the logout page. The redirect from that page leaves the
        // splash on its login button instead of finishing it.
        ActivityController<SplashActivity> splash = SplashFlow.splash(logout);
        Waits.until(() -> !AuthUtils.hasSession());
        Screens.later(500);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString()
                .startsWith(shop.server.url() + "/auth/logout?"));
        browse(splash);
        shows(splash.get(), splash.get().getString(R.string.login));
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void anInactiveAccountIsLoggedOutInTheBrowserToItsErrorScreen() throws Exception {
        network(TYPE_WIFI);
        // The sign-in itself succeeds, but the inactive status makes the app log out again and end
        // at the inactive error screen.
        profile("status", "inactive");
        ActivityController<SplashActivity> splash = launch();
        Screens.click(view(splash, R.id.splash_login_button));
        browse(splash);
        Waits.until(() -> {  // the sign-in, then the logout page 500 ms after it
            // Advancing the looper in 100 ms steps inside the wait lets the delay before the
            // logout page pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertFalse(AuthUtils.hasSession());
        // The return from the logout page leads to the error screen and finishes the splash.
        browse(splash);
        AccountTypeErrorActivity error = next(AccountTypeErrorActivity.class);
        assertTrue(Screens.texts(error).contains(error.getString(R.string.account_type_error_inactive_title)));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aPostpaidAccountSignedInInTheWebViewIsLoggedOutThereToItsErrorScreen() throws Exception {
        network(TYPE_MOBILE);
        profile("account_type", "postpaid");
        ActivityController<SplashActivity> splash = launch();
        redirectInWebView(splash);
        // In the web view the logout page loads in place. The test waits for its URL there and
        // then offers its redirect to the client, just like the login redirect.
        Waits.until(() -> webView(splash).getLastLoadedUrl().startsWith(shop.server.url() + "/auth/logout?"));
        assertFalse(AuthUtils.hasSession());
        redirectInWebView(splash);
        AccountTypeErrorActivity error = next(AccountTypeErrorActivity.class);
        assertTrue(Screens.texts(error).contains(error.getString(R.string.account_type_error_postpaid_title)));
    }

    @Test
    public void aKeptSessionGoesHomeThroughTheUpdateScreenWhenTheConfigAsksForIt() throws Exception {
        // With a session already stored, launch skips sign-in entirely.
        shop.signIn();
        shop.server.shop.setConfig("update_required", true);
        launch();
        // With update_required set, the kept session passes through UpdateAppActivity; cancelling
        // it continues to Home.
        UpdateAppActivity update = next(UpdateAppActivity.class);
        Screens.click(update.findViewById(R.id.cancel_Button));
        shows(next(HomeActivity.class), "$20.000");
    }
}

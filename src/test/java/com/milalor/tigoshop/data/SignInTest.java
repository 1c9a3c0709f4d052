/*
 * Checks the sign-in side of the data layer: the session kept by AuthUtils and reflected by
 * CurrentUser, the one-time exchange of a login code against the verifier of the newest login URL,
 * the redirects the test server's sign-in pages send back to the app, and how maintenance and an
 * unreachable server reach callers as ApiException. Most tests call signIn themselves instead of
 * in a @Before, because some of them must start signed out.
 */
package com.milalor.tigoshop.data;

import static com.milalor.tigoshop.ShopRule.await;
import static com.milalor.tigoshop.ShopRule.failure;
import static com.milalor.tigoshop.ShopRule.loginCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.util.AuthUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final ShopRule shop = new ShopRule();

    private final DataManager data = DataManager.getInstance();

    @Test
    public void signingInKeepsTheSessionThatTheShopRequires() throws Exception {
        // With no session yet, the server answers 401.
        assertEquals(401, failure(data.getBalances()).getCode());

        shop.signIn();
        assertTrue(AuthUtils.hasSession());
        assertTrue(CurrentUser.isLoggedIn());
        assertEquals("573001234567", CurrentUser.getMsisdn());
        assertEquals(20000, await(data.getBalances()).getMainBalance(), 0);

        // Clearing the session must also sign out CurrentUser. The server must then reject the
        // same call again with 401.
        AuthUtils.clearSession();
        assertFalse(CurrentUser.isLoggedIn());
        assertEquals(401, failure(data.getBalances()).getCode());
    }

    @Test
    public void aCodeIsExchangedOnceAndOnlyWithTheVerifierOfItsLoginUrl() throws Exception {
        // loginCode follows the login URL to get a code. Each new getLoginUrl call replaces the
        // stored verifier, so the code from the first URL no longer matches.
        String code = loginCode(AuthUtils.getLoginUrl(true, null));
        AuthUtils.getLoginUrl(true, null);  // a newer login: its verifier does not match the code
        // The mismatched exchange fails with 400 and must not leave a session behind.
        assertEquals(400, failure(data.exchangeCode(code)).getCode());
        assertFalse(AuthUtils.hasSession());

        // A code paired with the current verifier is accepted once. Reusing that same code gets
        // 400, so a code is good for a single exchange.
        code = loginCode(AuthUtils.getLoginUrl(true, null));
        await(data.exchangeCode(code));
        assertEquals(400, failure(data.exchangeCode(code)).getCode());
    }

    @Test
    public void theSignInPagesRedirectToTheAppsAuthLink() throws Exception {
        // The sign-in page redirects to the app's auth link with the login action. The PROMO type
        // passed here comes back on that link, and AppLink parses it as the type to open next.
        Uri login = ShopRule.redirect(AuthUtils.getLoginUrl(false, AppLinkType.PROMO));
        assertEquals("com.milalor.tigoshop.co://auth", login.getScheme() + "://" + login.getHost());
        assertEquals("login", AuthUtils.AuthLinkAction.fromValue(login.getQueryParameter("action")).getValue());
        assertEquals(AppLinkType.PROMO, AppLink.fromUri(login).getNextType());

        // A login request with an empty state is answered with an invalid_request error and no
        // code.
        Uri bad = ShopRule.redirect(shop.server.url() + "/auth/login?redirect_uri=com.milalor.tigoshop.co%3A%2F%2Fauth&state=");
        assertEquals("invalid_request", bad.getQueryParameter("error"));
        assertEquals(null, bad.getQueryParameter("code"));

        // The postpaid account-error logout maps to LOGOUT_POSTPAID, while the default logout maps
        // to plain LOGOUT.
        Uri logout = ShopRule.redirect(AuthUtils.getLogoutUrl(AuthUtils.AccountErrorType.POSTPAID));
        assertEquals(AuthUtils.AuthLinkAction.LOGOUT_POSTPAID, AuthUtils.AuthLinkAction.fromValue(logout.getQueryParameter("action")));
        logout = ShopRule.redirect(AuthUtils.getDefaultLogoutUrl());
        assertEquals(AuthUtils.AuthLinkAction.LOGOUT, AuthUtils.AuthLinkAction.fromValue(logout.getQueryParameter("action")));
    }

    @Test
    public void maintenanceAndNoAnswerReachTheCallerAsTheirErrors() throws Exception {
        shop.signIn();
        // With the maintenance flag set, loading the config fails as maintenance, yet getConfig
        // still reports maintenance afterwards. Ordinary calls fail the same way.
        shop.server.shop.setConfig("maintenance", true);
        assertTrue(failure(data.loadConfig()).isMaintenance());
        assertTrue(data.getConfig().isMaintenance());
        assertTrue(failure(data.getBalances()).isMaintenance());

        // Once the server is stopped, the failure is marked as a network error and is not mistaken
        // for maintenance.
        shop.server.stop();
        DataManager.ApiException error = failure(data.getBalances());
        assertTrue(error.isNetworkError());
        assertFalse(error.isMaintenance());
    }

    @Test
    public void theWebAuthFlagIsOnePreferenceUnderItsTwoNames() {
        // setAuthFromWebView and isUseWebAuth read and write the same stored flag. The test sets
        // it both ways so that a value left over as true cannot pass.
        AppPreferences.getInstance().setAuthFromWebView(true);
        assertTrue(AppPreferences.getInstance().isUseWebAuth());
        AppPreferences.getInstance().setAuthFromWebView(false);
        assertFalse(AppPreferences.getInstance().isUseWebAuth());
    }
}

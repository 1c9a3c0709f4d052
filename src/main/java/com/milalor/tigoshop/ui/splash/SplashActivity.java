/*
 * Runs the app's start screen. It checks connectivity, asks the presenter to load remote config,
 * and then routes to login, logout, home, update, maintenance, network-error or account-error
 * screens. Callbacks from SplashContract.View drive the flow, and continueToNextScreen chooses
 * between a pending logout, a stored session, and the link carried in an AppLink. Login runs
 * either in the embedded WebView, whose client intercepts redirects to AuthUtils.REDIRECT_URI and
 * feeds them back into handleAppLink, or in an external browser. pendingAuthAction and appLink
 * come from intent extras and are shared across these steps.
 */
package com.milalor.tigoshop.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.maintenance.MaintenanceActivity;
import com.milalor.tigoshop.ui.splash.networkerror.NetworkErrorActivity;
import com.milalor.tigoshop.ui.updateApp.UpdateAppActivity;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.AuthUtils;
import com.milalor.tigoshop.util.AppInitUtils;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.NetworkUtils;
import com.milalor.tigoshop.util.StringUtils;

import timber.log.Timber;

public class SplashActivity extends BaseActivity implements SplashContract.View {

    @BindView(R.id.splashRelativeLayout) RelativeLayout mSplashRelativeLayout;
    @BindView(R.id.login_loading_pbar) ProgressBar mLoading;
    @BindView(R.id.splash_login_button) TextView mLoginButton;
    @BindView(R.id.tigo_id_web_view) WebView tigoIdWebView;

    protected SplashContract.Presenter presenter;

    /**
     * Set from the launch extras and consumed once in continueToNextScreen, which clears it before
     * starting logout.
     */
    private AuthAction pendingAuthAction = null;
    /**
     * Kept for the activity's life: it is forwarded to HomeActivity, decides whether an
     * email-login link overrides a stored session, and selects the login URL variant.
     */
    private AppLink appLink = null;

    /**
     * A single client instance lets onDestroy cancel the pending timeout that loadLoginWebView
     * armed.
     */
    private AuthWebViewClient webViewClient = new AuthWebViewClient();

    public enum AuthAction {LOGOUT}

    /**
     * NEW_TASK with CLEAR_TASK makes this screen the only activity in a fresh task, so back cannot
     * return to the screens that were open before. A null authAction adds no extra, which leaves
     * pendingAuthAction null.
     */
    public static Intent createIntent(Context context, AuthAction authAction) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (authAction != null) {
            intent.putExtra("splash_auth_action_param_key", authAction);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        ButterKnife.bind(this);
        // The new presenter is not stored here; the presenter field is filled only through
        // setPresenter, which onStart relies on before calling presenter.start.
        new SplashPresenter(this, DataManager.getInstance());

        // Extras are read only on first creation; after a recreation both fields start null, since
        // nothing saves them to the bundle.
        if (savedInstanceState == null) {
            readIntentExtras(getIntent());
        }

        tigoIdWebView.setWebViewClient(webViewClient);
        tigoIdWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.tigo_blue));
        tigoIdWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppInitUtils.initialize();
        presenter.start();
        AnalyticsTracker.trackScreen("Splash");
        // Runs on every onStart, so each return to this screen reloads config and reruns the
        // routing.
        checkNetworkAndProceed();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout first keeps abandonWebViewAuth from running against the
        // WebView destroyed on the next line.
        webViewClient.cancelTimeout();
        tigoIdWebView.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent is called");
        // Extras present on the new intent overwrite the stored fields, while absent ones leave
        // the previous values in place.
        readIntentExtras(intent);
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void continueToNextScreen() {
        // A pending logout beats every other route and is cleared first, so a later call goes on
        // to the session check.
        if (pendingAuthAction == AuthAction.LOGOUT) {
            pendingAuthAction = null;
            startLogout(AuthUtils.getDefaultLogoutUrl());
            return;
        }

        if (hasActiveSession()) {
            AuthUtils.saveSessionState("activeSession");
            AnalyticsTracker.trackLogin(AuthUtils.getUserId(), AuthUtils.getUserEmail(), AuthUtils.getUserName());
            AnalyticsTracker.setUserEmail(AuthUtils.getUserEmail());
            startLoginFlow();
        } else  {
            handleAppLink(appLink);
        }
    }

    @Override
    public void startLoginFlow() {
        if (AppConfig.isSsoLoginEnabled()) {
            presenter.startSsoLogin();
        } else {
            presenter.startLegacyLogin();
        }
    }

    @Override
    public void showConfigError(boolean isNetworkError) {
        Timber.d("showConfigLoadingError called");
        // A network error leaves for NetworkErrorActivity, which also finishes this activity; the
        // view updates below still run on it.
        if (isNetworkError) {
            goToNetworkError();
        } else {
            showErrorToast();
        }
        hideLoading();
        showLoginButton();
    }

    @Override
    public void showLoadError() {
        hideProgressDialog();
        showLoginButton();
        showErrorToast();
    }

    @Override
    public void handleAccountError(AuthUtils.AccountErrorType accountErrorType) {
        String url = AuthUtils.getLogoutUrl(accountErrorType);
        startLogout(url);
    }

    @Override
    public void onConfigReady() {
        routeAfterUpdateCheck();
    }

    @Override
    public void onProceedToHome() {
        goToHome();
        AnalyticsTracker.trackScreen(null, false);
    }

    @Override
    public void showMaintenance() {
        MaintenanceActivity.startMaintenanceMode(this);
    }

    /**
     * Example: a stored session plus an EMAIL_LOGIN app link counts as no session, so the link is
     * handled instead of continuing with the stored account.
     */
    private boolean hasActiveSession() {
        boolean emailLoginAppLink = appLink != null
                && appLink.getLoginType() == AppLinkType.EMAIL_LOGIN;

        return AuthUtils.hasSession() && !emailLoginAppLink;
    }

    private void routeAfterUpdateCheck() {
        // An update requirement takes precedence; UpdateAppActivity gets HomeActivity as its
        // destination, and appLink is not forwarded.
        if (AppConfig.isUpdateRequired()) {
            goToUpdateApp();
        } else {
            goToHome();
        }
    }

    private void showAccountError(AuthUtils.AccountErrorType accountErrorType) {
        startActivity(AccountTypeErrorActivity.createIntent(this, accountErrorType));
        finish();
    }

    private void startLogout(String logoutUrl) {
        Timber.d("Start Logout flow");
        showLoadingState();
        // The local session is cleared before the logout page or browser opens, so it is gone
        // whether or not that page completes.
        AuthUtils.clearSession();

        // The stored preference, not the current network type, picks between the WebView and the
        // external browser for logout.
        if (AppPreferences.getInstance().isUseWebAuth()) {
            tigoIdWebView.loadUrl(logoutUrl);
        } else {
            hideProgressDialog();
            new Handler().postDelayed(() -> openLogoutUrl(logoutUrl), 500);
        }
    }

    private void openLogoutUrl(String logoutUrl) {
        Timber.d("Logout URL %s:", logoutUrl);
        openUri(Uri.parse(logoutUrl));
    }

    /**
     * Each extra is removed after reading, so a later read of the same Intent object finds nothing
     * and cannot repeat the logout or link handling.
     */
    private void readIntentExtras(Intent intent) {
        if (intent.hasExtra("splash_auth_action_param_key")) {
            pendingAuthAction = (AuthAction) intent.getSerializableExtra("splash_auth_action_param_key");
            intent.removeExtra("splash_auth_action_param_key");
        }

        if (intent.hasExtra("APP_LINK_KEY")) {
            appLink = intent.getParcelableExtra("APP_LINK_KEY");
            intent.removeExtra("APP_LINK_KEY");
        }
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        if (appLink != null) {
            intent.putExtra("APP_LINK_KEY", appLink);
        }
        startActivity(intent);
        finish();
    }

    private void goToUpdateApp() {
        Intent intent = UpdateAppActivity.createIntent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkNetworkAndProceed() {
        if (NetworkUtils.isConnected()) {
            presenter.loadConfig();
        } else {
            goToNetworkError();
        }
    }

    private void goToNetworkError() {
        Intent intent = new Intent(this, NetworkErrorActivity.class);
        startActivity(intent);
        finish();
    }

    protected void handleAppLink(AppLink appLink) {
        // Only TIGO_ID_AUTH links carry auth results; any other link, or none, falls to the last
        // branch, which may start login on its own.
        if (appLink != null && appLink.getType() == AppLinkType.TIGO_ID_AUTH) {
            AuthUtils.AuthLinkAction action = AuthUtils.AuthLinkAction.fromValue(appLink.getAction());
            // A LOGIN action without a code is not treated as success and falls through to the
            // error branch.
            if (action == AuthUtils.AuthLinkAction.LOGIN && !StringUtils.isEmpty(appLink.getCode())) {
                Timber.d("checkTigoIdLink got a code");
                showLoadingState();
                presenter.exchangeCode(appLink.getCode());
            } else if (action == AuthUtils.AuthLinkAction.LOGOUT) {
                hideProgressDialog();
                showLoginButton();
            } else if (action == AuthUtils.AuthLinkAction.LOGOUT_INACTIVE) {
                showAccountError(AuthUtils.AccountErrorType.INACTIVE);
            } else if (action == AuthUtils.AuthLinkAction.LOGOUT_POSTPAID){
                showAccountError(AuthUtils.AccountErrorType.POSTPAID);
            } else {
                Timber.d("checkTigoIdLink got a link.error: %s  ErrorDesc: %s ", appLink.getErrorCode(), appLink.getErrorDescription());
                AnalyticsTracker.trackError(appLink.getErrorCode());
                // interaction_required retries through the external browser after a delay instead
                // of showing an error; any other code shows the login button and a generic
                // message.
                if ("interaction_required".equals(appLink.getErrorCode())) {
                    retryAuthLater();
                } else {
                    hideProgressDialog();
                    showLoginButton();
                    showGenericErrorToast();
                }
            }
        } else {
            // Example: with no link and mobile data active, login starts in the embedded WebView;
            // on other connections the user must tap the login button.
            if (NetworkUtils.isMobileDataActive()) {
                startAuth(true);
            } else {
                hideProgressDialog();
                showLoginButton();
            }
        }
    }

    @OnClick(R.id.splash_login_button)
    public void validateAndStartTigoIdAuth() {
        if (NetworkUtils.isConnected()) {
            AnalyticsTracker.trackLoginClick();
            // An empty SSO client id reloads config instead of starting auth, and the presenter's
            // callbacks then continue the flow.
            if (StringUtils.isEmpty(AppConfig.getSsoClientId())) {
                showLoadingState();
                presenter.loadConfig();
            } else {
                // Login started from the button uses the WebView only on mobile data and opens the
                // external browser otherwise.
                startAuth(NetworkUtils.isMobileDataActive());
            }
        } else {
            goToNetworkError();
        }
    }

    private void startAuth(boolean useWebAuth) {
        showLoadingState();

        /*
         * Either load the login page in the embedded web view or complete the login in an external browser.
         */
        if (useWebAuth) {
            loadLoginWebView();

        } else {
            // Initiate login from external browser.
            AppPreferences.getInstance().setAuthFromWebView(false);
            // Records that this login did not come from the WebView before handing off to the
            // browser; the login URL variant follows appLink's type, or null without a link.
            openUri(Uri.parse(AuthUtils.getLoginUrl(false, appLink == null? null : appLink.getType())));
        }
    }

    private void loadLoginWebView() {
        AppPreferences.getInstance().setAuthFromWebView(true);
        // The timeout is armed before loading. shouldOverrideUrlLoading cancels it when the
        // redirect arrives; otherwise abandonWebViewAuth runs after 4 seconds and falls back to
        // the browser.
        webViewClient.scheduleTimeout(() -> abandonWebViewAuth());
        tigoIdWebView.loadUrl(AuthUtils.getLoginUrl(true, appLink == null? null : appLink.getType()));
    }

    private void abandonWebViewAuth() {
        // Stopped, not destroyed: a later login or logout in this activity loads in it again.
        tigoIdWebView.stopLoading();
        retryAuthLater();
    }

    /**
     * Keeps the loading indicator up during the 500 ms wait, then resumeAuth restarts login in the
     * external browser.
     */
    private void retryAuthLater() {
        showLoadingState();
        hideProgressDialog();
        new Handler().postDelayed(() -> resumeAuth(), 500);
    }

    private void resumeAuth() {
        startAuth(false);  // resume without the webview
    }

    private void showErrorToast() {
        DialogUtils.showSnackbar(this, mSplashRelativeLayout, R.string.error_please_try_again, Snackbar.LENGTH_SHORT, R.color.red, R.color.white);
    }

    private void showGenericErrorToast() {
        DialogUtils.showSnackbar(this, mSplashRelativeLayout, R.string.tigo_id_generic_error_message, Snackbar.LENGTH_SHORT, R.color.red, R.color.white);
    }

    private void showLoadingState() {
        mLoginButton.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
    }

    private void showLoginButton() {
        mLoading.setVisibility(View.GONE);
        mLoginButton.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Intercepts only the auth redirect and holds the single pending timeout; other URLs load
     * normally in the WebView.
     */
    private class AuthWebViewClient extends WebViewClient {
        private Handler timeoutHandler;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Redirects back into the app carry the auth result
            if (url != null && url.startsWith(AuthUtils.REDIRECT_URI)) {
                // Cancelling first stops the 4-second fallback from also starting a browser login
                // after the redirect has been handled.
                cancelTimeout();
                Timber.d("TigoIdWebView URL intercepted");
                AppLink appLink = AppLink.fromUri(Uri.parse(url));
                handleAppLink(appLink);
                // Returning true keeps the WebView from loading the redirect URL itself.
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public Handler scheduleTimeout(Runnable runnable) {
            // Any earlier timeout is removed first, so at most one fallback is pending.
            cancelTimeout();
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(runnable, 4000L);
            return timeoutHandler;
        }

        public void cancelTimeout() {
            // removeCallbacksAndMessages(null) drops every runnable posted to this handler.
            if (timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}

/*
 * Runs the splash's network steps, each as a separate call from the view. Each step answers
 * through one view callback, and that callback leads the view to its next call. All sign-in
 * failures share onLoginFailed, and every request sits in one CompositeDisposable that stop
 * clears.
 */
package com.milalor.tigoshop.ui.splash;

import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.AuthUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the config (GET config), exchanges a sign-in code for the session (POST auth/tokens, with
 * the PKCE verifier AuthUtils keeps), and checks the session's account (GET users/profile): an
 * inactive or postpaid account may not use the app.
 */
public class SplashPresenter implements SplashContract.Presenter {

    private final SplashContract.View view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SplashPresenter(SplashContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadConfig() {
        disposables.add(dataManager.loadConfig().subscribe(config -> view.continueToNextScreen(), e -> {
            DataManager.ApiException error = (DataManager.ApiException) e;
            // Maintenance is checked before the network flag, so a maintenance answer never shows
            // the config error.
            if (error.isMaintenance()) {
                view.showMaintenance();
            } else {
                view.showConfigError(error.isNetworkError());
            }
        }));
    }

    @Override
    public void startSsoLogin() {
        disposables.add(dataManager.getUserProfile().subscribe(profile -> {
            // Inactive is checked first, so an account that is both inactive and postpaid is
            // logged out as INACTIVE.
            if (profile.isInactive()) {
                view.handleAccountError(AuthUtils.AccountErrorType.INACTIVE);
            } else if (profile.isPostpaid()) {
                view.handleAccountError(AuthUtils.AccountErrorType.POSTPAID);
            } else {
                view.onConfigReady();
            }
        }, this::onLoginFailed));
    }

    /** The legacy session is trusted as it is: its profile is loaded for the screens, then home. */
    @Override
    public void startLegacyLogin() {
        disposables.add(dataManager.getUserProfile().subscribe(profile -> view.onProceedToHome(), this::onLoginFailed));
    }

    @Override
    public void exchangeCode(String code) {
        // The token is not used here; startLoginFlow lets the view choose between the SSO and
        // legacy checks.
        disposables.add(dataManager.exchangeCode(code).subscribe(token -> view.startLoginFlow(), this::onLoginFailed));
    }

    /**
     * Same order as loadConfig's errors, except that a network failure shows the config error with
     * true and any other failure shows the load error.
     */
    private void onLoginFailed(Throwable e) {
        DataManager.ApiException error = (DataManager.ApiException) e;
        if (error.isMaintenance()) {
            view.showMaintenance();
        } else if (error.isNetworkError()) {
            view.showConfigError(true);
        } else {
            view.showLoadError();
        }
    }
}

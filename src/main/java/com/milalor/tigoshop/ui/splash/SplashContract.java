/*
 * Defines the splash screen's steps as View callbacks the presenter calls in turn: config loaded,
 * code exchanged, account checked, or one of the error and maintenance outcomes.
 */
package com.milalor.tigoshop.ui.splash;

import com.milalor.tigoshop.util.AuthUtils;

/** The splash: it loads the config, then signs the user in and routes on. */
public interface SplashContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** The config has loaded: log out, sign in or go on, as the session and link say. */
        void continueToNextScreen();

        /** There is a session: check it the way the config says (SSO or legacy). */
        void startLoginFlow();

        /**
         * Also shown with true when a sign-in step fails for lack of network.
         */
        void showConfigError(boolean isNetworkError);

        /**
         * Shown when a sign-in step fails for a reason other than maintenance or network.
         */
        void showLoadError();

        /** The account may not use the app: log it out with the logout page of its type. */
        void handleAccountError(AuthUtils.AccountErrorType accountErrorType);

        /** The session is good: home, or the update screen first when the config asks for it. */
        void onConfigReady();

        void onProceedToHome();

        /** The shop is in maintenance. */
        void showMaintenance();
    }

    interface Presenter {
        void start();

        void stop();

        /**
         * A failure here leads to either maintenance or the config error.
         */
        void loadConfig();

        void startSsoLogin();

        void startLegacyLogin();

        /** Exchanges the code of a sign-in link for the session. */
        void exchangeCode(String code);
    }
}

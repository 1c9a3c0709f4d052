/*
 * Defines the no-connection screen's single check and its two outcomes: back to the splash, or
 * stay and show no connection.
 */
package com.milalor.tigoshop.ui.splash.networkerror;

/** The no-connection screen: retry checks whether the shop answers again. */
public interface NetworkErrorContract {

    interface View {
        void setPresenter(Presenter presenter);

        void goToSplash();

        void showNoConnection();
    }

    interface Presenter {
        void checkConnection();
    }
}

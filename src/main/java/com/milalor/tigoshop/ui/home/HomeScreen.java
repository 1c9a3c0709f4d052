/*
 * Declares the two halves of the home screen. The Navigator draws the balance, lend-score and
 * banner cards and the error state, and the Presenter loads their data and pushes each card's
 * state to it. The presenter hands itself over through setPresenter when it is built.
 */
package com.milalor.tigoshop.ui.home;

import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState;
import com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet.CoreBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.internetBalance.InternetBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.lendscore.BalanceModel;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerItem;
import com.milalor.tigoshop.util.AnalyticsTracker;

/** The home screen: its cards of balances, which the presenter loads and the navigator shows. */
public interface HomeScreen {

    interface Navigator {
        void setPresenter(Presenter presenter);

        void startRefresh(AnalyticsTracker.Tab type);

        void onRefreshDone();

        /**
         * True when the failure was a network error rather than an answer from the server.
         */
        void showError(boolean isConnectionError);

        void hideError();

        /**
         * The time the balances arrived, in milliseconds since the epoch.
         */
        void updateBalanceHeader(long timestamp);

        void updateCoreBalance(CoreBalanceState state);

        void updateInternetBalance(InternetBalanceState state);

        void updateLendScore(BalanceModel model);

        void updateVoiceBalance(BalanceCardState state);

        void updateSmsBalance(BalanceCardState state);

        /**
         * HomePresenter fills this card with the APPS category.
         */
        void updateDataBalance(BalanceCardState state);

        void updateBanner(HomeBannerItem item);
    }

    interface Presenter {
        /** The screen is visible: the loads it starts from now on answer until stop. */
        void start();

        /** Loads every card again, as the screen comes to the front. */
        void resume();

        void stop();

        /** Loads every card again; onRefreshDone follows when all have answered. */
        void refresh();

        /** Sends this device's push token to the shop. */
        void onPushRegistered();
    }
}

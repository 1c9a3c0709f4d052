/*
 * Defines the calls between the profile screen and its presenter. The presenter loads each section
 * on request and answers through the View's show and failure callbacks, while card deletion and
 * saving report through onCardDeleted and the onTransaction callbacks.
 */
package com.milalor.tigoshop.ui.profile;

import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementModel;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteModel;
import com.milalor.tigoshop.ui.lvi.profile.subscription.SubscriptionModel;
import com.milalor.tigoshop.ui.lvi.profile.userinfo.UserInfoModel;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;

/** The profile: who the user is, the saved cards, the subscriptions and the favourite-number plans. */
public interface ProfileContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showUserInfo(UserInfoModel userInfo);

        void showSubscription(SubscriptionModel subscription);

        void showFavorites(FavoriteModel favorites);

        void showCardManagement(CardManagementModel cardManagement);

        void onCardDeleted(String deletedCardToken);

        /**
         * Used when the user's profile or a card deletion fails, while the other sections use
         * showErrorNotification.
         */
        void onLoadFailed(boolean isNetworkError);

        void showErrorNotification(boolean isNetworkError);

        void hideErrorNotification();

        /** The pending card was saved; cardNumber is its masked number. */
        void onTransactionSuccess(String cardNumber);

        void onTransactionFailed(String errorMessage);

        void stopRefreshing();
    }

    interface Presenter {
        void start();

        void stop();

        /** The user's profile, from the cache unless clearCache was called since it loaded. */
        void loadUserInfo();

        void loadSubscriptions();

        void loadFavorites();

        /**
         * userId goes with the device id into the card list request.
         */
        void loadCards(String userId);

        void deleteCard(String token);

        /** Saves the card a paid order kept for the profile, with the device fingerprint (null when none). */
        void savePendingCard(PaymentDetails details, String fingerprint);

        /**
         * Makes the next loadUserInfo skip the kept profile and fetch it again.
         */
        void clearCache();
    }
}

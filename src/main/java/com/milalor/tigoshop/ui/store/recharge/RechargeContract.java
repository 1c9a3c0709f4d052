/*
 * Declares both sides of the recharge tab. The presenter loads top-up amounts, checks a number,
 * fetches saved cards and lists lend products, and the view gets each answer through its
 * callbacks. Every load answers asynchronously and may end in an error callback or an empty-list
 * callback instead.
 */
package com.milalor.tigoshop.ui.store.recharge;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpCreditCardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The recharge tab: the card top-up form, its saved cards, and the balance advances. */
public interface RechargeContract {

    interface RechargeView {
        void setPresenter(RechargePresenter presenter);

        /** The lend products' rows, and the products as analytics lists carry them. */
        void onBalanceLoaded(ArrayList<LviItem> lviItems, List<Map<String, Object>> analyticsProducts);

        /**
         * The flag tells the view whether the failure came from the network rather than from the
         * shop.
         */
        void showError(boolean networkError);

        /** The number submitted may be topped up: go on to the saved cards. */
        void onNumberAccepted();

        void showErrorMessage(String message);

        /**
         * Receives the top-up form item both after a successful load and after a failed one.
         */
        void onTopUpItemUpdated(TopUpCreditCardItem item);

        void onPaymentMethodsLoaded(List<ShopModels.CardInfo> cards);

        /**
         * Called when the saved cards fail to load. An empty card list goes to
         * onPaymentMethodsLoaded instead.
         */
        void onNoPaymentMethods();
    }

    interface RechargePresenter {
        void start();

        void stop();

        /** Loads the amounts of a card top-up. */
        void loadTopUpAmounts();

        /** Checks that the number (with its country prefix) may be topped up. */
        void submitPhoneNumber(String e164PhoneNumber);

        void loadProducts();

        void fetchSavedCards();
    }
}

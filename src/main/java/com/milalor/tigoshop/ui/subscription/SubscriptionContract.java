/*
 * Declares the subscription screen. The presenter loads one subscription with its upsell products
 * and cancels it. The view shows the details, resources, upsell, cancellation or an error through
 * separate callbacks. unsubscribe acts on the last subscription loaded, so a load must have
 * succeeded first.
 */
package com.milalor.tigoshop.ui.subscription;

import com.milalor.tigoshop.ui.subscription.model.SubscriptionDetails;

/** A subscription's screen: its details, what it gives, products offered beside it, and unsubscribing. */
public interface SubscriptionContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showDetails(SubscriptionDetails details);

        /**
         * Used both when the user no longer has the subscription and when a load call fails.
         */
        void showRetryDialog();

        /** Called only when there is at least one product to offer. */
        void showUpsell(SubscriptionDetails details);

        void showResources(SubscriptionDetails details);

        void showCancelled(SubscriptionDetails details);

        /** The shop's message, or null when it gave none. */
        void showError(String error);
    }

    interface Presenter {
        void start();

        void stop();

        void loadSubscription(String productId);

        /** Cancels the subscription loaded last. */
        void unsubscribe();
    }
}

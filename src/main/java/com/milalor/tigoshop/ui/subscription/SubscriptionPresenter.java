/*
 * Finds one subscription in the user's list, adds its upsell products, and keeps the result in
 * details so unsubscribe knows what to cancel. Loading is a chain: the subscriptions call, then a
 * products call only when there are upsell ids, then show, which fills the view in a fixed order.
 * All subscriptions live in one CompositeDisposable that stop clears.
 */
package com.milalor.tigoshop.ui.subscription;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.subscription.model.SubscriptionDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads one of the user's subscriptions (GET subscriptions) with the products it upsells (GET
 * products, subscriptions included), and cancels it (DELETE subscriptions/{product_id}).
 */
public class SubscriptionPresenter implements SubscriptionContract.Presenter {

    private final SubscriptionContract.View view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The last subscription shown; it is set only in show and read by unsubscribe.
     */
    private SubscriptionDetails details;

    public SubscriptionPresenter(SubscriptionContract.View view, DataManager dataManager) {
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

    /** A subscription the user no longer has, or a failed load, asks to retry. */
    @Override
    public void loadSubscription(String productId) {
        // Takes the first subscription with this product id. None found becomes a
        // NoSuchElementException, so a missing subscription and a failed call both reach
        // showRetryDialog.
        disposables.add(dataManager.getSubscriptions().flatMap(subscriptions -> {
            for (ShopModels.Subscription subscription : subscriptions) {
                if (subscription.getProductId().equals(productId)) {
                    return withUpsell(subscription);
                }
            }
            return Observable.<SubscriptionDetails>error(new NoSuchElementException(productId));
        }).subscribe(this::show, e -> view.showRetryDialog()));
    }

    /** The details with the upsell products in the subscription's order; without them if they cannot load. */
    private Observable<SubscriptionDetails> withUpsell(ShopModels.Subscription subscription) {
        // Without upsell ids no products call is made at all.
        if (subscription.getUpsellIds().isEmpty()) {
            return Observable.just(new SubscriptionDetails(subscription, Collections.emptyList()));
        }
        // Ids with no matching product are skipped, and an id listed twice adds its product twice.
        // The fallback details for a failed call are built before the call runs.
        return dataManager.getProducts(1).map(products -> {
            List<Product> upsell = new ArrayList<>();
            for (String id : subscription.getUpsellIds()) {
                for (ShopModels.Product product : products) {
                    if (product.getId().equals(id)) {
                        upsell.add(new Product(product));
                    }
                }
            }
            return new SubscriptionDetails(subscription, upsell);
        }).onErrorReturnItem(new SubscriptionDetails(subscription, Collections.emptyList()));
    }

    /**
     * The details always come first. Resources and then upsell follow, each only when non-empty,
     * so the view never gets an empty upsell.
     */
    private void show(SubscriptionDetails loaded) {
        details = loaded;
        view.showDetails(loaded);
        if (!loaded.getResources().isEmpty()) {
            view.showResources(loaded);
        }
        if (!loaded.getUpsellProducts().isEmpty()) {
            view.showUpsell(loaded);
        }
    }

    @Override
    public void unsubscribe() {
        // Captured before the call so the success callback shows the subscription that was
        // cancelled, even if a later load replaces details meanwhile.
        SubscriptionDetails cancelled = details;
        // On failure the view gets null for a network error, and otherwise the exception's
        // message.
        disposables.add(dataManager.unsubscribe(cancelled.getProductId(), cancelled.getName()).subscribe(
                () -> view.showCancelled(cancelled),
                e -> view.showError(((DataManager.ApiException) e).isNetworkError() ? null : e.getMessage())));
    }
}

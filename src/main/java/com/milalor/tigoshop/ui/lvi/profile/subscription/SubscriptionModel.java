/*
 * Immutable pair of a load status and the subscriptions for the profile's subscription card. The
 * one-argument constructor, meant for LOADING and ERROR, gives an empty list, while SUCCESS passes
 * the loaded list.
 */
package com.milalor.tigoshop.ui.lvi.profile.subscription;

import com.milalor.tigoshop.data.remote.model.ShopModels;

import java.util.ArrayList;
import java.util.List;

/** The subscriptions card of the profile: loading, failed, or the user's active subscriptions. */
public class SubscriptionModel {

    public enum Status {
        LOADING, SUCCESS, ERROR
    }

    private final Status status;
    private final List<ShopModels.Subscription> subscriptions;

    public SubscriptionModel(Status status) {
        this(status, new ArrayList<>());
    }

    /**
     * The list is kept as given, not copied, so later changes by the caller show here.
     */
    public SubscriptionModel(Status status, List<ShopModels.Subscription> subscriptions) {
        this.status = status;
        this.subscriptions = subscriptions;
    }

    public Status getStatus() {
        return status;
    }

    public List<ShopModels.Subscription> getSubscriptions() {
        return subscriptions;
    }
}

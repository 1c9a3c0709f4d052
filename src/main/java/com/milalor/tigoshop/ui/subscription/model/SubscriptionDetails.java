/*
 * Wraps a shop subscription for display. Most getters delegate to the subscription, and its
 * resources are converted to ProductResource objects once, in the constructor. The upsell products
 * are kept as passed, and the id and name lists derived from them keep the same order.
 */
package com.milalor.tigoshop.ui.subscription.model;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;
import com.milalor.tigoshop.util.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** One of the user's subscriptions as its screen shows it, with what it gives and the products offered beside it. */
public class SubscriptionDetails {

    private final ShopModels.Subscription subscription;
    private final List<Product> upsellProducts;
    /**
     * Only the constructor fills this list, and getResources returns it as is, so a caller that
     * edits the returned list changes it here too.
     */
    private final List<ProductResource> resources = new ArrayList<>();

    public SubscriptionDetails(ShopModels.Subscription subscription, List<Product> upsellProducts) {
        this.subscription = subscription;
        this.upsellProducts = upsellProducts;
        // The loop needs the subscription and its resource list to be non-null, and it keeps the
        // resources in their source order.
        for (ShopModels.Resource resource : subscription.getResources()) {
            resources.add(new ProductResource(resource));
        }
    }

    public String getProductId() {
        return subscription.getProductId();
    }

    public String getName() {
        return subscription.getName();
    }

    public String getDescription() {
        return subscription.getDescription();
    }

    public String getPrice() {
        return Product.formatPrice(subscription.getPrice());
    }

    public String getRenewalPeriod() {
        return subscription.getRenewalPeriod();
    }

    /** In days. */
    public int getPeriodLength() {
        return subscription.getPeriodLength();
    }

    /** The date of the next renewal (dd/MM/yyyy), or null. */
    public String getNextRenewal() {
        String date = subscription.getNextRenewal();
        try {
            // The raw value is parsed as yyyy-MM-dd in Locale.US so parsing does not depend on the
            // device language, then rewritten day first in the device locale. A value that fails
            // to parse is returned unchanged instead of failing the screen.
            return date == null ? null : DateFormatter.format("dd/MM/yyyy", new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public List<ProductResource> getResources() {
        return resources;
    }

    public List<Product> getUpsellProducts() {
        return upsellProducts;
    }

    public List<String> getUpsellIds() {
        // Ids and names are built in the same order, so index i of getUpsellIds and index i of
        // getUpsellNames describe the same product.
        List<String> ids = new ArrayList<>();
        for (Product product : upsellProducts) {
            ids.add(product.getId());
        }
        return ids;
    }

    public List<String> getUpsellNames() {
        List<String> names = new ArrayList<>();
        for (Product product : upsellProducts) {
            names.add(product.getName());
        }
        return names;
    }
}

/*
 * Wraps one of the shop's promotions for the store's promotion row and the purchase sheet. Most
 * getters read through to the wrapped promotion on each call, while its resources are converted to
 * ProductResource once, when the item is built. The price goes through Product.formatPrice, so
 * promotions and products show amounts the same way, and getTag turns the promotion's tag text
 * into a PromoTag.
 */
package com.milalor.tigoshop.ui.lvi.store.promos;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;

import java.util.ArrayList;
import java.util.List;

/** A promotion of the store as its row and the purchase sheet show it. */
public class PromoItem {

    /** The tag a promotion's row shows: SUBSCRIPTION, TIGO_MONEY (sold by mobile money) or none. */
    public enum PromoTag {
        SUBSCRIPTION, TIGO_MONEY, NONE
    }

    private final ShopModels.Promotion promotion;
    /**
     * Filled only in the constructor from the promotion's resources at that moment.
     */
    private final ArrayList<ProductResource> resources = new ArrayList<>();

    public PromoItem(ShopModels.Promotion promotion) {
        this.promotion = promotion;
        for (ShopModels.Resource resource : promotion.getResources()) {
            resources.add(new ProductResource(resource));
        }
    }

    public String getId() { return promotion.getId(); }
    public String getTitle() { return promotion.getTitle(); }
    public String getDescription() { return promotion.getDescription(); }
    public String getImageUrl() { return promotion.getImageUrl(); }
    public String getPrice() { return Product.formatPrice(promotion.getPrice()); }
    public double getPriceValue() { return promotion.getPrice(); }
    public String getCurrency() { return promotion.getCurrency(); }
    public String getCategory() { return promotion.getCategory(); }
    public String getDurationTime() { return promotion.getDurationTime(); }
    public boolean isFavorite() { return promotion.isFavorite(); }
    public boolean isSubscription() { return promotion.isSubscription(); }
    public boolean isActiveSubscription() { return promotion.isActiveSubscription(); }
    public String getTrackingId() { return promotion.getTrackingId(); }
    /** The category the promotion is filed under, as its click is tracked. */
    public String getTrackingSource() { return promotion.getCategory(); }
    /** BALANCE and/or TIGO_MONEY. */
    public List<String> getPaymentMethods() { return promotion.getPaymentMethods(); }
    public ArrayList<ProductResource> getResources() { return resources; }

    /**
     * Compares the tag text with each PromoTag, ignoring case, so "subscription" gives
     * SUBSCRIPTION. A null or unknown tag gives NONE, and so does the text "none" itself.
     */
    public PromoTag getTag() {
        for (PromoTag tag : PromoTag.values()) {
            if (tag.name().equalsIgnoreCase(promotion.getTag())) {
                return tag;
            }
        }
        return PromoTag.NONE;
    }
}

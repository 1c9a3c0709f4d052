/*
 * Bundles what one product-list load produces, so the view gets it in a single callback: the rows,
 * the analytics entries and the optional banner.
 */
package com.milalor.tigoshop.ui.store.products.model;

import com.milalor.tigoshop.ui.lvi.LviItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of one product list, the products as analytics lists carry them, and the banner the
 * list's products came from, if any.
 */
public class ProductsResult {

    /**
     * The lists are kept as passed, not copied. As ProductsPresenter builds them, items and
     * trackingProducts hold one entry per product, in the same order.
     */
    private final ArrayList<LviItem> items;
    private final List<Map<String, Object>> trackingProducts;
    private final String trackingLabel;
    /**
     * bannerId and bannerName are both null when no listed product has a banner. bannerLink can be
     * null even when they are set, if no loaded banner matched.
     */
    private final String bannerId;
    private final String bannerName;
    private final String bannerLink;

    public ProductsResult(ArrayList<LviItem> items, List<Map<String, Object>> trackingProducts, String trackingLabel,
                          String bannerId, String bannerName, String bannerLink) {
        this.items = items;
        this.trackingProducts = trackingProducts;
        this.trackingLabel = trackingLabel;
        this.bannerId = bannerId;
        this.bannerName = bannerName;
        this.bannerLink = bannerLink;
    }

    public ArrayList<LviItem> getItems() { return items; }
    public List<Map<String, Object>> getTrackingProducts() { return trackingProducts; }
    public String getTrackingLabel() { return trackingLabel; }
    public String getBannerId() { return bannerId; }
    public String getBannerName() { return bannerName; }
    public String getBannerLink() { return bannerLink; }
}

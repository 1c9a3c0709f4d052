/*
 * Records a started mobile-money purchase, built from the request and the transaction id the shop
 * returned, and stored through AppPreferences. While it is stored, checkPurchaseState shows
 * TRANSACTION_PENDING instead of offering mobile money again. No method here changes the fields
 * after construction.
 */
package com.milalor.tigoshop.ui.store.purchase.model;

import com.milalor.tigoshop.data.api.model.ProductCategory;

/**
 * A mobile-money purchase started and not yet settled, kept in AppPreferences until its status
 * is final. Its category is the store tab (StoreActivity.TabType) whose list checks that status:
 * INTERNET for data products, VOICE for voice, SMS and combos.
 */
public class PendingPurchase {

    private String productId;
    private String category;
    private String transactionId;
    private String trackingScreen;
    private String trackingAction;
    private String trackingLabel;

    public PendingPurchase(PurchaseRequest request, String transactionId) {
        productId = request.getProductId();
        // Only the DATA category maps to INTERNET; any other category, null included, maps to
        // VOICE.
        category = ProductCategory.DATA.name().equals(request.getCategory()) ? "INTERNET" : "VOICE";
        this.transactionId = transactionId;
        trackingScreen = request.getPurchaseSource();
        // The same fixed action is used for every pending purchase; only the screen and label
        // vary.
        trackingAction = "check_mfs_purchase_status";
        trackingLabel = request.getName();
    }

    public String getProductId() { return productId; }
    public String getCategory() { return category; }
    public String getTransactionId() { return transactionId; }
    public String getTrackingScreen() { return trackingScreen; }
    public String getTrackingAction() { return trackingAction; }
    public String getTrackingLabel() { return trackingLabel; }
}

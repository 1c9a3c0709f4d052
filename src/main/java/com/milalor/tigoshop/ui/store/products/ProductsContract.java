/*
 * Defines a product tab's exchange with its presenter. Products load into a ProductsResult and the
 * view reports back the rows it shows. A pending mobile-money purchase is shown as a banner and
 * checked by its transaction id.
 */
package com.milalor.tigoshop.ui.store.products;

import com.milalor.tigoshop.data.api.model.ApiModels;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.products.model.ProductsResult;
import com.milalor.tigoshop.ui.store.purchase.model.PendingPurchase;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;

import java.util.ArrayList;

/** A tab of products (Internet or Voice), and the status check of a pending mobile-money purchase. */
public interface ProductsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onProductsLoaded(ProductsResult result);

        void showError(boolean networkError);

        void showMfsBanner(PendingPurchase pendingPurchase);

        /** The purchase's status, or null and the error's message. */
        void onPurchaseStatus(ApiModels.TransactionInfo result, String message);
    }

    /**
     * findProduct searches only the rows last given to onProductsShown, and only a check of the
     * stored pending purchase sets the selected product id.
     */
    interface Presenter {
        /**
         * Shows the pending-purchase banner when it belongs to this tab.
         */
        void start();

        void stop();

        void loadProducts();

        void onProductsShown(ArrayList<LviItem> items);

        /** Checks the status of the mobile-money purchase with this transaction id. */
        void purchaseWithTigoMoney(String transactionId);

        /** The purchase of a shown product, or null when none has this id. */
        PurchaseRequest findProduct(String productId);

        /** The product of the purchase whose status was checked last. */
        String getSelectedProductId();
    }
}

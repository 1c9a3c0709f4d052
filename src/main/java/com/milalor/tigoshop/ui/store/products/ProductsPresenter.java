/*
 * Serves one product tab, fixed by its ProductListType. loadProducts zips the products with the
 * banners, and toResult keeps only products of the type's categories, marking the first one tied
 * to a banner. The view then hands back the rows it shows, which findProduct searches. The pending
 * mobile-money purchase lives in AppPreferences: start shows it on its own tab, and
 * purchaseWithTigoMoney checks it and drops it once its status is neither authorized nor waiting.
 */
package com.milalor.tigoshop.ui.store.products;

import com.milalor.tigoshop.data.api.model.ApiModels.TransactionInfo.TransactionStatus;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.lvi.store.products.ProductLvi;
import com.milalor.tigoshop.ui.store.products.model.ProductsResult;
import com.milalor.tigoshop.ui.store.purchase.model.PendingPurchase;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the products of the list type's categories (subscriptions included) and the banner they
 * came from; shows the pending mobile-money purchase that this list checks, and checks it.
 */
public class ProductsPresenter implements ProductsContract.Presenter {

    private final ProductsContract.View view;
    private final DataManager dataManager;
    private final ProductsFragment.ProductListType type;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The rows last passed to onProductsShown; empty until the view first reports them.
     */
    private final List<LviItem> shown = new ArrayList<>();
    /**
     * Set only from a check of the stored pending purchase, and kept through later checks of other
     * ids.
     */
    private String selectedProductId;

    public ProductsPresenter(ProductsContract.View view, DataManager dataManager, ProductsFragment.ProductListType type) {
        this.view = view;
        this.dataManager = dataManager;
        this.type = type;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        PendingPurchase pending = AppPreferences.getInstance().getPendingPurchase();
        // The purchase's category is matched to the enum constant's name, so only the tab it was
        // made from shows the banner.
        if (pending != null && type.name().equals(pending.getCategory())) {
            view.showMfsBanner(pending);
        }
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadProducts() {
        // A banner failure becomes an empty list so the products still load; only a product
        // failure reaches showError.
        disposables.add(Observable.zip(dataManager.getProducts(1),
                dataManager.getBanners().onErrorReturnItem(new ArrayList<>()), this::toResult)
                .subscribe(view::onProductsLoaded,
                        e -> view.showError(DataManager.ApiException.from(e).isNetworkError())));
    }

    private ProductsResult toResult(List<ShopModels.Product> products, List<ShopModels.Banner> banners) {
        // trackingListId may join several categories with "+": for example, "A+B" keeps products
        // of category A or B.
        List<String> categories = Arrays.asList(type.trackingListId.split("\\+"));
        ArrayList<LviItem> items = new ArrayList<>();
        List<Map<String, Object>> tracking = new ArrayList<>();
        Product bannerProduct = null;
        ProductLvi last = null;
        for (ShopModels.Product dto : products) {
            if (!categories.contains(dto.getCategory())) {
                continue;
            }
            Product product = new Product(dto);
            last = new ProductLvi(product);
            items.add(last);
            tracking.add(product.getAnalyticsData());
            // The first product with a banner id, in list order, decides the banner.
            if (bannerProduct == null && product.getBannerId() != null) {
                bannerProduct = product;
            }
        }
        if (last != null) {
            // Only the final row loses its divider; with no products nothing is hidden.
            last.hideDivider();
        }
        String bannerLink = null;
        for (ShopModels.Banner banner : banners) {
            // There is no break, so the last banner with a matching id wins. With no match the
            // link stays null while the banner id and name are still set.
            if (bannerProduct != null && bannerProduct.getBannerId().equals(banner.getId())) {
                bannerLink = banner.getLink();
            }
        }
        return new ProductsResult(items, tracking, type.trackingScreenName,
                bannerProduct == null ? null : bannerProduct.getBannerId(),
                bannerProduct == null ? null : bannerProduct.getBannerName(), bannerLink);
    }

    @Override
    public void onProductsShown(ArrayList<LviItem> items) {
        shown.clear();
        shown.addAll(items);
    }

    @Override
    public void purchaseWithTigoMoney(String transactionId) {
        AppPreferences store = AppPreferences.getInstance();
        PendingPurchase pending = store.getPendingPurchase();
        if (pending != null && pending.getTransactionId().equals(transactionId)) {
            selectedProductId = pending.getProductId();
        }
        disposables.add(dataManager.getMfsPurchaseStatus(transactionId).subscribe(status -> {
            TransactionStatus code = TransactionStatus.fromCode(status.getStatusCode());
            // Any status other than authorized or waiting for a callback ends the purchase. It is
            // then no longer stored, and start shows no banner for it. An error leaves it stored.
            if (code != TransactionStatus.AUTHORIZED && code != TransactionStatus.WAITING_FOR_CALLBACK) {
                store.savePendingPurchase(null);
            }
            view.onPurchaseStatus(status, null);
        }, e -> view.onPurchaseStatus(null, e.getMessage())));
    }

    @Override
    public PurchaseRequest findProduct(String productId) {
        for (LviItem item : shown) {
            // Rows that are not products are skipped; each call builds a new PurchaseRequest.
            if (item instanceof ProductLvi && ((ProductLvi) item).getProduct().getId().equals(productId)) {
                return new PurchaseRequest(((ProductLvi) item).getProduct());
            }
        }
        return null;
    }

    @Override
    public String getSelectedProductId() {
        return selectedProductId;
    }
}

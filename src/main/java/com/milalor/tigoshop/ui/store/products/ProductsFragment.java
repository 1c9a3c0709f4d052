/*
 * Shows one tab of store products, either internet or voice, and drives the Tigo Money
 * purchase-status flow for it. The fragment is the view side of a presenter that it creates in
 * onViewCreated and that registers itself back through setPresenter. On every onStart, loadData
 * asks the presenter for products, and the presenter answers through onProductsLoaded or
 * showError. A successful non-empty load also handles any pending app link from the arguments. A
 * status check shows a progress dialog, calls purchaseWithTigoMoney, and ends in onPurchaseStatus,
 * which routes to a result screen or an error dialog with a retry.
 */
package com.milalor.tigoshop.ui.store.products;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.api.model.ApiModels;
import com.milalor.tigoshop.data.api.model.ProductCategory;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseFragment;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.products.model.ProductsResult;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseResultActivity;
import com.milalor.tigoshop.ui.store.purchase.model.PendingPurchase;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseResult;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.ListScrollHelper;

import java.util.ArrayList;

public class ProductsFragment extends BaseFragment implements ProductsContract.View {

    /**
     * Read from the fragment arguments in onCreateView, and used for the presenter, screen
     * tracking and list tracking.
     */
    protected ProductListType productListType;

    @BindView(R.id.products_swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.store_empty_list_layout)
    LinearLayout mProductsEmptyListLayout;

    @BindView(R.id.error_layout)
    LinearLayout mProductsErrorLayout;

    @BindView(R.id.check_mfs_purchase_status_banner_vs)
    ViewStub mCheckMfsPurchaseStatusBannerVs;

    private ProductsContract.Presenter presenter;
    private LviAdapter adapter;
    private Unbinder unbinder;
    private View purchaseStatusBanner;
    private Dialog progressDialog;

    /**
     * Each tab carries its analytics data: a screen name, a list id built from category names, and
     * a string resource for the category label. For VOICE the list id joins three category names
     * with "+", giving "VOICE+SMS+COMBO".
     */
    public enum ProductListType {
        INTERNET("ShopData", ProductCategory.DATA.name(), R.string.store_tab_internet_text),
        VOICE("ShopVoice", ProductCategory.VOICE.name() + "+" + ProductCategory.SMS.name() + "+" + ProductCategory.COMBO.name(), R.string.store_tab_voice_text);

        String trackingScreenName;
        String trackingListId;
        int trackingCategory;

        ProductListType(final String trackingScreenNameArg, final String trackingListIdArg, int trackingCategoryArg) {
            trackingScreenName = trackingScreenNameArg;
            trackingListId = trackingListIdArg;
            trackingCategory = trackingCategoryArg;
        }
    }

    /**
     * Stores the tab type under "productListTypeName" and, only when present, the app link under
     * "APP_LINK_KEY". onCreateView and handleDeepLink read these keys back.
     */
    public static ProductsFragment newInstance(final ProductListType productListTypeArg, AppLink appLink) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("productListTypeName", productListTypeArg);
        if (appLink != null) {
            bundle.putParcelable("APP_LINK_KEY", appLink);
        }

        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_products_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // A fragment built without newInstance has no tab type, so it fails here rather than later
        // in onViewCreated.
        productListType = (ProductListType) getArguments().get("productListTypeName");
        if (productListType == null) {
            throw new NullPointerException("ProductListType can't be null");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter registers itself through setPresenter
        new ProductsPresenter(this, DataManager.getInstance(), productListType);

        // Swipe-to-refresh is disabled, so the spinner appears only when loadData sets it
        // programmatically.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tigo_blue));

        setupRecyclerView();

        AnalyticsTracker.setScreenName(productListType.trackingScreenName);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter already exists at this point because it was built in onViewCreated. It is
        // started before loadData so the load request goes to a started presenter.
        presenter.start();
        // Because this runs on every onStart, returning to the fragment reloads the list and may
        // re-handle an app link that has not been consumed yet.
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, and the banner of this view. The presenter has already been
        // stopped in onStop by this point.
        unbinder.unbind();
        purchaseStatusBanner = null;
    }

    /**
     * Also wired to the error view's retry text by the view binding. It resets the screen to a
     * loading state by showing the spinner and hiding the empty and error layouts before asking
     * for products.
     */
    @OnClick(R.id.error_retry_text)
    public void loadData() {
        mRefreshLayout.setRefreshing(true);
        mProductsEmptyListLayout.setVisibility(View.GONE);
        hideError();
        presenter.loadProducts();
    }

    @Override
    public void setPresenter(ProductsContract.Presenter presenterArg) {
        presenter = presenterArg;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.products_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list, and onProductsLoaded fills it.
        adapter = new LviAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // trackScreen is passed to the scroll helper as a callback, so screen views are reported
        // through it.
        new ListScrollHelper(recyclerView, () -> trackScreen());
    }

    private void trackScreen() {
        AnalyticsTracker.trackScreenView(productListType.trackingScreenName);
    }

    private void showProducts(ArrayList<LviItem> items) {
        presenter.onProductsShown(items);
    }

    /**
     * Guards against starting a second status check while the dialog from the first one is still
     * showing.
     */
    private void startTigoMoneyPurchase(String transactionId) {
        // Ignore while a status check is already in progress
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        showCheckStatusDialog();
        presenter.purchaseWithTigoMoney(transactionId);
    }

    @Override
    public void onProductsLoaded(ProductsResult result) {
        mRefreshLayout.setRefreshing(false);
        hideError();

        ArrayList<LviItem> items = result.getItems();
        if (items.isEmpty()) {
            mProductsEmptyListLayout.setVisibility(View.VISIBLE);
        } else {
            mProductsEmptyListLayout.setVisibility(View.GONE);
        }
        adapter.setItems(items);

        if (!items.isEmpty()) {
            showProducts(items);
            handleDeepLink();
            trackProductsLoaded(result);
        }
    }

    @Override
    public void showError(boolean networkError) {
        mRefreshLayout.setRefreshing(false);
        mProductsEmptyListLayout.setVisibility(View.GONE);
        showNetworkErrorState(networkError);
    }

    /**
     * The error image and text are looked up through the activity rather than through bound
     * fields.
     */
    private void showNetworkErrorState(boolean networkError) {
        // Network errors swap in their image and text; other errors put the generic ones back.
        if (networkError) {
            ((ImageView) getActivity().findViewById(R.id.store_error_image)).setVisibility(View.GONE);
            ((ImageView) getActivity().findViewById(R.id.store_network_error_image)).setVisibility(View.VISIBLE);
            TextView storeErrorText = (TextView) getActivity().findViewById(R.id.store_error_text);
            storeErrorText.setText(getString(R.string.network_error));
        } else {
            ((ImageView) getActivity().findViewById(R.id.store_error_image)).setVisibility(View.VISIBLE);
            ((ImageView) getActivity().findViewById(R.id.store_network_error_image)).setVisibility(View.GONE);
            ((TextView) getActivity().findViewById(R.id.store_error_text)).setText(getString(R.string.store_error_text));
        }
        mProductsErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        mProductsErrorLayout.setVisibility(View.GONE);
    }

    /**
     * A TIGOMONEY_PURCHASE link is removed from the arguments at once and starts a status check.
     * Any other link is treated as a product id and removed only if the presenter finds that
     * product. A link whose product is missing stays in the arguments and is retried on the next
     * load. Removing the key stops the reload in onStart from acting on the same link again.
     */
    private void handleDeepLink() {
        if (getArguments() == null) {
            return;
        }

        AppLink appLink = getArguments().getParcelable("APP_LINK_KEY");
        if (appLink == null) {
            return;
        }

        if (appLink.getType() == AppLinkType.TIGOMONEY_PURCHASE) {
            // Mark AppLink as consumed
            getArguments().remove("APP_LINK_KEY");
            startTigoMoneyPurchase(appLink.getTransactionId());
        } else {
            PurchaseRequest purchaseRequest = presenter.findProduct(appLink.getProductId());
            if (purchaseRequest != null) {
                // Mark AppLink as consumed
                getArguments().remove("APP_LINK_KEY");
                startActivity(PurchaseActivity.newIntent(getActivity(), purchaseRequest));
            }
        }
    }

    @Override
    public void showMfsBanner(PendingPurchase pendingPurchase) {
        // A ViewStub inflates once, so later calls on the same view only show the banner again. The
        // click listener keeps the pendingPurchase from the first call.
        if (purchaseStatusBanner != null) {
            purchaseStatusBanner.setVisibility(View.VISIBLE);
            return;
        }
        purchaseStatusBanner = mCheckMfsPurchaseStatusBannerVs.inflate();
        purchaseStatusBanner
                .findViewById(R.id.check_status_banner_button)
                .setOnClickListener(view -> onBannerClicked(pendingPurchase, view));
    }

    /**
     * Records the pending purchase's tracking data, then runs the same guarded status check that a
     * deep link uses.
     */
    private void onBannerClicked(PendingPurchase pendingPurchase, View view) {
        AnalyticsTracker.trackPurchaseAction(
                pendingPurchase.getTrackingScreen(),
                pendingPurchase.getTrackingAction(),
                pendingPurchase.getTrackingLabel());
        startTigoMoneyPurchase(pendingPurchase.getTransactionId());
    }

    /**
     * Callback for the result of the purchase status check
     *
     * @param result  the transaction info. Can be null
     * @param message the error message used if result is null
     */
    @Override
    public void onPurchaseStatus(ApiModels.TransactionInfo result, String message) {
        // Dismissed first so that every outcome below, including a null result, ends the progress
        // dialog started in startTigoMoneyPurchase.
        dismissCheckStatusDialog();

        if (result != null) {
            ApiModels.TransactionInfo.TransactionStatus transactionStatus = ApiModels.TransactionInfo.TransactionStatus
                    .fromCode(result.getStatusCode());

            // The banner stays visible only while the transaction is AUTHORIZED or
            // WAITING_FOR_CALLBACK, which still need a later check. Any other status hides it.
            if (transactionStatus != ApiModels.TransactionInfo.TransactionStatus.AUTHORIZED &&
                    transactionStatus != ApiModels.TransactionInfo.TransactionStatus.WAITING_FOR_CALLBACK &&
                    purchaseStatusBanner != null) {
                purchaseStatusBanner.setVisibility(View.GONE);
            }

            // SUCCESS and REVERSED return with their own screens. ABANDONED and TIMED_OUT are
            // tracked and then fall through, like every other status, to the error dialog with the
            // transaction's message.
            switch (transactionStatus) {
                case SUCCESS:
                    showPurchaseSuccess();
                    return;
                case REVERSED:
                    showPurchaseReversed();
                    return;
                case ABANDONED:
                    AnalyticsTracker.trackAbandoned();
                    break;
                case TIMED_OUT:
                    AnalyticsTracker.trackTimedOut();
                    break;
                default:
                    break;
            }

            showPurchaseError(result.getMessage());

        } else {
            showPurchaseError(message);
        }
    }

    private void showPurchaseSuccess() {
        String successMessage = getString(R.string.purchase_successful_default_message);
        // The product comes from the presenter's selected product id. The request may be null if
        // that id is no longer in the list, and it is passed to the result screen as is.
        PurchaseRequest purchaseRequest = presenter.findProduct(presenter.getSelectedProductId());
        PurchaseResult purchaseResult = new PurchaseResult(PurchaseResult.Status.SUCCESS,
                successMessage, purchaseRequest);
        startActivity(PurchaseResultActivity.newIntent(getContext(), purchaseResult));
    }

    /**
     * The new dialog replaces the field, so startTigoMoneyPurchase and dismissCheckStatusDialog
     * always see the latest dialog.
     */
    private void showCheckStatusDialog() {
        progressDialog = ProgressDialog.show(getContext(), "",
                getString(R.string.check_mfs_purchase_state_dialog_text));
    }

    private void dismissCheckStatusDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Non-cancelable error dialog, with a red alert style, whose button calls retryPurchase.
     */
    private void showPurchaseError(String message) {
        Resources res = getResources();
        DialogUtils.showErrorDialog(getContext(),
                getString(R.string.normal_network_error),
                message,
                getString(R.string.tigo_money_try_again),
                res.getColor(R.color.light_blue),
                null,
                res.getColor(R.color.rosy_pink),
                R.drawable.ic_alert_red,
                false,
                () -> retryPurchase());
    }

    /**
     * Same flow as showPurchaseError, but with the fixed reversed-transaction text and an orange
     * warning style.
     */
    private void showPurchaseReversed() {
        Resources res = getResources();
        DialogUtils.showErrorDialog(getContext(),
                getString(R.string.normal_network_error),
                getString(R.string.mfs_transaction_reversed),
                getString(R.string.try_again),
                res.getColor(R.color.light_blue),
                null,
                res.getColor(R.color.tigo_money_orange),
                R.drawable.ic_alert_yellow,
                false,
                () -> retryPurchase());
    }

    /**
     * Reopens the purchase screen for the presenter's selected product. If that product cannot be
     * found in the loaded list, it shows a non-cancelable not-found message instead.
     */
    private void retryPurchase() {
        PurchaseRequest purchaseRequest = presenter.findProduct(presenter.getSelectedProductId());
        if (purchaseRequest != null) {
            startActivity(PurchaseActivity.newIntent(getActivity(), purchaseRequest));
        } else {
            DialogUtils.showMessageDialog(getContext(),
                    getString(R.string.mfs_purchase_product_not_found),
                    getString(R.string.ok),
                    null,
                    false);
        }
    }

    /**
     * Reports the loaded list under the tab's list id and category label. A banner click is
     * tracked only when the result carries a banner id.
     */
    private void trackProductsLoaded(ProductsResult result) {
        AnalyticsTracker.trackProductList(productListType.trackingListId, getString(productListType.trackingCategory),
                result.getTrackingProducts(), result.getTrackingLabel(), true);
        if (result.getBannerId() != null) {
            AnalyticsTracker.trackBannerClick(result.getBannerId(), "",
                    result.getBannerName(), "products_banner", result.getBannerLink());
        }
    }
}

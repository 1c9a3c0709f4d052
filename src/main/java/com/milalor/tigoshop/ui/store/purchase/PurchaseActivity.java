/*
 * Shows a bottom-anchored purchase sheet for one product. When upsell prerequisites are enabled
 * and the request lists some, it shows a vertically centred list of prerequisite products instead;
 * onCreate makes this choice once, and it also decides what onStart asks the presenter for. The
 * PurchaseRequest passed through the intent is the shared state: layout setup reads it,
 * loadPaymentMethods writes the selected payment method into it, and the purchase, cancel and
 * promo paths hand it to the presenter or to analytics. The presenter answers through the
 * PurchaseView callbacks, which close the processing dialog and then show a result, an error
 * dialog or a promo box, or leave for a payment URL or the store screen.
 */
package com.milalor.tigoshop.ui.store.purchase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.lvi.store.products.ProductLvi;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;
import com.milalor.tigoshop.ui.store.purchase.model.PaymentMethod;
import com.milalor.tigoshop.ui.lvi.store.products.Product.ProductType;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseResult;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppInitUtils;
import com.milalor.tigoshop.util.DeviceInfo;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.KeyboardUtils;
import com.milalor.tigoshop.util.StringUtils;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.data.source.DataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends BaseActivity implements PurchaseContract.PurchaseView {

    /**
     * Intent extra key under which newIntent stores the request and onCreate reads it back.
     */
    private static final String EXTRA_PURCHASE_DATA = "PurchaseViewModel";

    @BindView(R.id.purchase_icon) ImageView mIconImage;
    @BindView(R.id.purchase_name) TextView mNameText;
    @BindView(R.id.purchase_validity) TextView mValidityText;
    @BindView(R.id.purchase_details_description) TextView mDetailsDescriptionText;
    @BindView(R.id.purchase_payment_methods_layout) LinearLayout mPaymentMethodsLayout;
    @BindView(R.id.purchase_details_resources_layout) LinearLayout mDetailsResourcesLayout;
    @BindView(R.id.purchase_content_scroll_layout) ScrollView mContentScrollLayout;
    @BindView(R.id.purchase_details_more_text) TextView mDetailsMoreText;
    @BindView(R.id.accept_button) TextView mAcceptButton;
    @BindView(R.id.purchase_tigo_money_promo_layout_vs) ViewStub mTigoMoneyPromoLayoutVs;

    /**
     * Toggled by expandCollapseDetailsResources; it starts collapsed, so the first tap expands.
     */
    private boolean detailsExpanded = false;
    private boolean showPrerequisites = false;
    private PurchaseRequest viewModel;
    private ViewGroup rootLayout;
    /**
     * Last processing dialog shown; kept so dismissProcessingDialog can close it when a result or
     * payment URL arrives.
     */
    private Dialog progressDialog;
    private LviAdapter prerequisiteAdapter;
    private PurchaseContract.Presenter presenter;
    /**
     * Bound to the thread that creates the activity, the main thread, so its delayed tasks run
     * there after this screen has been backed out of.
     */
    private final Handler handler = new Handler();

    public static Intent newIntent(Context context, PurchaseRequest purchaseViewModel) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(EXTRA_PURCHASE_DATA, purchaseViewModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The created object is not kept here. The presenter field is filled only through
        // setPresenter, and loadPaymentMethods and onStart need it set by the time they run.
        new PurchasePresenterImpl(this, DataManager.getInstance());

        // Neither layout can be filled without the request, so a missing extra stops creation
        // immediately.
        if (!getIntent().getExtras().containsKey(EXTRA_PURCHASE_DATA)) {
            throw new NullPointerException("PurchaseViewModel can't be null");
        }

        viewModel = getIntent().getExtras().getParcelable(EXTRA_PURCHASE_DATA);
        // Must run after viewModel is read, since it inspects the request's prerequisite list.
        showPrerequisites = shouldShowPrerequisites();

        if (showPrerequisites) {
            setupPrerequisiteLayout();
        } else {
            setupPurchaseLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
        if (showPrerequisites) {
            // Prerequisite mode: the presenter replies through showPrerequisiteProducts or
            // showPrerequisiteError.
            presenter.loadPrerequisites(viewModel.getPrerequisites());
        } else if (AppConfig.isTigoMoneyPromoEnabled()) {
            presenter.checkPurchaseState(viewModel);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void setPresenter(@NonNull PurchaseContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * True only when the upsell flag is on and the prerequisite list is non-null with at least one
     * entry. For example, the flag on with an empty list gives false, and the normal purchase
     * sheet is built.
     */
    private boolean shouldShowPrerequisites() {
        return AppConfig.isUpsellPrerequisitesEnabled()
                && (viewModel.getPrerequisites() != null && !viewModel.getPrerequisites().isEmpty());
    }

    private void setupPurchaseLayout() {
        // The window feature has to be requested before setContentView, which is why the window
        // settings come first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        setContentView(R.layout.purchase_activity);
        // Binding after setContentView fills the @BindView fields that every following setup step
        // uses.
        ButterKnife.bind(this);

        rootLayout = findViewById(R.id.purchase_layout);
        loadIcon();

        mNameText.setText(viewModel.getName());
        mValidityText.setText(viewModel.getValidity());
        mDetailsDescriptionText.setText(viewModel.getDescription());

        populateResources();
        loadPaymentMethods();
        setupAcceptButton();
        trackScreenView();
    }

    private void loadIcon() {
        // A remote image URL takes precedence, with the promo drawable covering both loading and
        // failure. The local icon resource is used only when no URL is given.
        if (!StringUtils.isEmpty(viewModel.getImageUrl())) {
            Picasso.with(this)
                    .load(viewModel.getImageUrl())
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.ic_promo))
                    .error(ContextCompat.getDrawable(this, R.drawable.ic_promo))
                    .into(mIconImage);

        } else {
            mIconImage.setImageDrawable(ContextCompat.getDrawable(this, viewModel.getIconRes()));
        }
    }

    private void populateResources() {
        // When the feature flag is off or the request has no resources, no rows are added and the
        // more link keeps the visibility the layout gives it.
        if (!AppConfig.isProductResourcesEnabled() || viewModel.getResources().isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (ProductResource resource : viewModel.getResources()) {
            LinearLayout resourceItemLl = (LinearLayout) inflater.inflate(R.layout.purchase_details_resource_item, null);
            TextView descriptionText = resourceItemLl.findViewById(R.id.resource_description);
            descriptionText.setText(resource.getDescription());
            mDetailsResourcesLayout.addView(resourceItemLl);
        }
        // Made visible only after at least one resource row was added.
        mDetailsMoreText.setVisibility(View.VISIBLE);
    }

    private void loadPaymentMethods() {
        // The presenter picks one method from the offered types. Storing it in the request lets
        // purchase() branch on its type later.
        PaymentMethod paymentMethod = presenter.resolvePaymentMethod(viewModel.getPaymentMethodTypes());
        viewModel.setSelectedPaymentMethod(paymentMethod);
        addPaymentMethod(paymentMethod);
    }

    /**
     * Fills the promo box for the presenter's state; all four states share one inflated layout and
     * differ only in which buttons are wired, hidden or relabelled.
     */
    private void showPromo(PurchaseContract.Presenter.PromoState promoState) {
        // A ViewStub can be inflated only once: the box a first state showed stays.
        if (mTigoMoneyPromoLayoutVs.getParent() == null) {
            return;
        }
        LinearLayout promoLayoutLl = (LinearLayout) mTigoMoneyPromoLayoutVs.inflate();

        TextView promoTitleText = promoLayoutLl.findViewById(R.id.promo_title);
        TextView rechargeButtonText = promoLayoutLl.findViewById(R.id.recharge_button);
        TextView openTigoMoneyButton = promoLayoutLl.findViewById(R.id.open_tigo_money_button);
        RelativeLayout buttonLayoutRl = promoLayoutLl.findViewById(R.id.promo_action_button_layout);

        switch (promoState) {
            case PROMO_WITHOUT_TIGO_MONEY:
                // Only lend products get a different title; other products keep the layout's
                // default title.
                if (viewModel.getProductType() == ProductType.LEND) {
                    promoTitleText.setText(getString(R.string.purchase_with_tigo_money_promo_title_for_lend_product));
                }
                rechargeButtonText.setOnClickListener(this::onRechargeButtonClick);
                openTigoMoneyButton.setVisibility(View.GONE);
                break;
            case TRANSACTION_PENDING:
                // A pending transaction blocks a new purchase. The only action left is to close
                // this screen and open the store on the purchase-state link.
                disableAcceptButton();
                promoTitleText.setText(getString(R.string.purchase_with_tigo_money_transaction_pending));
                rechargeButtonText.setVisibility(View.GONE);
                openTigoMoneyButton.setText(getString(R.string.check_mfs_purchase_state));
                openTigoMoneyButton.setOnClickListener(this::onCheckPurchaseStateClick);
                break;
            case ACCOUNT_UNSUPPORTED:
                disableAcceptButton();
                promoTitleText.setText(getString(R.string.account_not_supported_with_tigo_money_payment));
                // The whole action row is hidden, so this state leaves neither a promo action nor
                // an enabled accept button.
                buttonLayoutRl.setVisibility(View.GONE);
                break;
            case PROMO_WITH_TIGO_MONEY:
                rechargeButtonText.setOnClickListener(this::onPromoRechargeClick);
                openTigoMoneyButton.setOnClickListener(this::onOpenTigoMoneyClick);
                break;
        }
    }

    private void onPromoRechargeClick(View view) {
        closeAndOpenRecharge();
    }

    private void onOpenTigoMoneyClick(View view) {
        purchaseWithTigoMoney();
    }

    private void onCheckPurchaseStateClick(View view) {
        closeAndOpenTigoMoneyPurchase();
    }

    private void onRechargeButtonClick(View view) {
        closeAndOpenRecharge();
    }

    private void addPaymentMethod(PaymentMethod paymentMethod) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then appended to the methods container; each call adds one
        // row, and loadPaymentMethods calls it once.
        LinearLayout itemLayoutLl = (LinearLayout) inflater.inflate(R.layout.purchase_payment_method_item, null);

        TextView titleText = itemLayoutLl.findViewById(R.id.payment_method_title);
        titleText.setText(paymentMethod.getTitle());

        TextView priceText = itemLayoutLl.findViewById(R.id.payment_method_price);
        priceText.setText(paymentMethod.getPrice());
        // Lend products show the price in rosy pink, all others in black.
        priceText.setTextColor(ContextCompat.getColor(this, viewModel.getProductType() == ProductType.LEND ? R.color.rosy_pink : R.color.black));

        TextView subtitleText = itemLayoutLl.findViewById(R.id.payment_method_subtitle);
        // The subtitle is shown only when non-empty; otherwise it is GONE and takes no space.
        if (!StringUtils.isEmpty(paymentMethod.getSubtitle())) {
            subtitleText.setText(paymentMethod.getSubtitle());
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        mPaymentMethodsLayout.addView(itemLayoutLl);
    }

    private void disableAcceptButton() {
        mAcceptButton.setBackground(getResources().getDrawable(R.drawable.button_moderate_grey));
        mAcceptButton.setTextColor(Color.WHITE);
        // Later taps on accept do nothing, and nothing in this class enables it again.
        mAcceptButton.setEnabled(false);
    }

    private void closeAndOpenRecharge() {
        onBackPressed();
        // The store screen is started 500 ms later, after the back press has begun closing this
        // screen.
        handler.postDelayed(this::openRechargeDeepLink, 500);
    }

    private void openRechargeDeepLink() {
        Intent storeIntent = new Intent(this, StoreActivity.class);
        // The AppLink of type RECHARGE travels under the APP_LINK_KEY extra; the purchase-state
        // variant below differs only in its link type.
        storeIntent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.RECHARGE));
        startActivity(storeIntent);
    }

    private void purchaseWithTigoMoney() {
        showProcessingDialog();
        // The reply arrives in onPaymentResult, which closes this dialog.
        presenter.requestTigoMoneyPurchase(viewModel);
    }

    private void closeAndOpenTigoMoneyPurchase() {
        onBackPressed();
        handler.postDelayed(this::openTigoMoneyPurchaseDeepLink, 500);
    }

    private void openTigoMoneyPurchaseDeepLink() {
        Intent storeIntent = new Intent(this, StoreActivity.class);
        storeIntent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.TIGOMONEY_PURCHASE));
        startActivity(storeIntent);
    }

    private void setupAcceptButton() {
        // Same view as mAcceptButton, looked up again by id.
        TextView acceptButtonText = findViewById(R.id.accept_button);
        acceptButtonText.setText(viewModel.getAcceptButtonText());
        // Lend products get a white-on-pink button; all others get dark blue text on light blue.
        if (viewModel.getProductType() == ProductType.LEND) {
            acceptButtonText.setTextColor(ContextCompat.getColor(this, R.color.white));
            acceptButtonText.setBackground(ContextCompat.getDrawable(this, R.drawable.button_light_pink));
        } else {
            acceptButtonText.setTextColor(ContextCompat.getColor(this, R.color.tigo_blue_darker));
            acceptButtonText.setBackground(ContextCompat.getDrawable(this, R.drawable.button_light_blue));
        }
    }

    private void trackScreenView() {
        AnalyticsTracker.trackPurchaseDialogShown(viewModel.getProductId(),
                viewModel.getCategory(),
                viewModel.getName(),
                viewModel.getPrice(),
                viewModel.getCurrency(),
                DeviceInfo.getId(),
                0,
                viewModel.getPurchaseSource());
    }

    private void setupPrerequisiteLayout() {
        // Unlike the purchase sheet, this variant is centred vertically and requests no window
        // feature.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setTheme(R.style.PreRequisitesDialogActivity);

        setContentView(R.layout.upsell_prerequisite_products_layout);
        rootLayout = findViewById(R.id.product_prerequisite_layout);

        RecyclerView productPrerequisiteRecyclerView = findViewById(R.id.product_prerequisite_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productPrerequisiteRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; showPrerequisiteProducts replaces its items once the presenter answers.
        prerequisiteAdapter = new LviAdapter(new ArrayList<>());
        productPrerequisiteRecyclerView.setAdapter(prerequisiteAdapter);

        ProgressBar prerequisiteProgressBar = findViewById(R.id.product_prerequisite_loading_progressBar);
        // The spinner stays until showPrerequisiteProducts or showPrerequisiteError hides it.
        prerequisiteProgressBar.setVisibility(View.VISIBLE);

        TextView noThanksButton = findViewById(R.id.no_thanks_button);
        noThanksButton.setOnClickListener(this::onNoThanksClick);
    }

    private void onNoThanksClick(View view) {
        // Declining the prerequisites closes the screen without ever showing the purchase sheet.
        this.finish();
    }

    @Override
    public void showPrerequisiteProducts(ArrayList<Product> products) {
        // A null or empty list is handled as an error, which also guarantees that the list below
        // has a last item.
        if (products == null || products.isEmpty()) {
            showPrerequisiteError();
            return;
        }

        ProgressBar prerequisiteProgressBar = findViewById(R.id.product_prerequisite_loading_progressBar);
        prerequisiteProgressBar.setVisibility(View.GONE);

        ArrayList<LviItem> prerequisiteLviItems = new ArrayList<>();
        List<Map<String, Object>> productAnalyticsList = new ArrayList<>();
        for (Product product : products) {
            ProductLvi prerequisiteLviProduct = new ProductLvi(product);
            // Picking any prerequisite product closes this screen.
            prerequisiteLviProduct.setListener(this::finish);
            prerequisiteLviItems.add(prerequisiteLviProduct);
            productAnalyticsList.add(product.getAnalyticsData());
        }
        ((ProductLvi) prerequisiteLviItems.get(prerequisiteLviItems.size() - 1)).hideDivider();
        prerequisiteAdapter.setItems(prerequisiteLviItems);
        // Screen and product-list analytics are sent only when at least one product was shown.
        AnalyticsTracker.trackScreen("preRequisiteProductsDialog");
        AnalyticsTracker.trackProductList("UpSell", viewModel.getCategory(),
                productAnalyticsList, "preRequisite", true);
    }

    @Override
    public void showPrerequisiteError() {
        ProgressBar prerequisiteProgressBar = findViewById(R.id.product_prerequisite_loading_progressBar);
        prerequisiteProgressBar.setVisibility(View.GONE);

        TextView prerequisiteErrorMsg = findViewById(R.id.product_prerequisite_error_text);
        prerequisiteErrorMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPromoState(PurchaseContract.Presenter.PromoState promoState) {
        showPromo(promoState);
    }

    @Override
    public void onPaymentResult(String paymentUrl, String errorMessage) {
        // The dialog is closed first on both outcomes.
        dismissProcessingDialog();

        // An empty URL means failure: the error dialog shows the presenter's message, and its
        // retry action runs purchaseWithTigoMoney again, which opens a fresh processing dialog.
        if (StringUtils.isEmpty(paymentUrl)) {
            DialogUtils.showErrorDialog(this,
                    getString(R.string.normal_network_error),
                    errorMessage,
                    getString(R.string.try_again),
                    getResources().getColor(R.color.light_blue),
                    null, getResources().getColor(R.color.rosy_pink),
                    R.drawable.ic_alert_red,
                    true,
                    this::purchaseWithTigoMoney);
        } else {
            AnalyticsTracker.trackPaymentRedirect();
            prepareForExternalNavigation();
            openUri(Uri.parse(paymentUrl));
            // This screen finishes in the same step that opens the payment page from the URL.
            finish();
        }
    }

    @OnClick(R.id.purchase_details_more_text)
    public void expandCollapseDetailsResources() {
        // Toggled before the branch, so the flag already holds the new state. From collapsed, the
        // first tap sets it to true, shows the hide text and expands the rows.
        detailsExpanded = !detailsExpanded;

        if (detailsExpanded) {
            mDetailsMoreText.setText(getString(R.string.hide_text));
            KeyboardUtils.expand(mDetailsResourcesLayout);
            // Only expanding is tracked; collapsing sends no event.
            AnalyticsTracker.trackPurchaseDetailsExpanded(viewModel.getProductId(),
                    viewModel.getCategory(),
                    viewModel.getName(),
                    viewModel.getPrice(),
                    viewModel.getCurrency(),
                    DeviceInfo.getId(),
                    0,
                    viewModel.getPurchaseSource());

        } else {
            mDetailsMoreText.setText(getString(R.string.more_text));
            KeyboardUtils.collapse(mDetailsResourcesLayout);
        }
    }

    @OnClick(R.id.cancel_button)
    public void cancelPurchase() {
        AnalyticsTracker.trackPurchaseCancelled(viewModel.getTransactionId(),
                viewModel.getName(),
                viewModel.getCurrency(),
                DeviceInfo.getId(),
                viewModel.getPaymentFlow(),
                viewModel.getOrigin());

        // After tracking, cancelling closes the sheet the same way the back key does.
        onBackPressed();
    }

    @OnClick(R.id.accept_button)
    public void purchase() {
        AnalyticsTracker.trackPurchaseAccepted(viewModel.getTransactionId(),
                viewModel.getName(),
                viewModel.getCurrency(),
                DeviceInfo.getId(),
                viewModel.getPaymentFlow(),
                viewModel.getOrigin());

        // Shown on both branches. On the TIGO_MONEY branch purchaseWithTigoMoney shows it again,
        // and showProcessingDialog dismisses the earlier dialog first.
        showProcessingDialog();

        // Relies on loadPaymentMethods having stored a selected method during onCreate.
        if (viewModel.getSelectedPaymentMethod().getType() == PaymentMethod.Type.TIGO_MONEY) {
            purchaseWithTigoMoney();
        } else {
            presenter.requestPurchase(viewModel);
        }
    }

    @Override
    public void showPurchaseResult(PurchaseResult result) {
        // Only SUCCESS and FAIL are logged; any other status goes straight to the result screen.
        if (result.getStatus() == PurchaseResult.Status.SUCCESS) {
            AppInitUtils.logSuccess(viewModel);
        } else if (result.getStatus() == PurchaseResult.Status.FAIL) {
            AppInitUtils.logFailure(viewModel);
        }

        dismissProcessingDialog();
        // This screen is finished, and the result screen, carrying the PurchaseResult, is started
        // in its place.
        finish();
        startActivity(PurchaseResultActivity.newIntent(this, result));
    }

    private void showProcessingDialog() {
        // A dialog that is still showing would otherwise stay on screen with no reference to close it
        dismissProcessingDialog();
        // The current layout is hidden, not removed, while the progress dialog is up; the null
        // check covers a call before any layout is set.
        if (rootLayout != null) {
            rootLayout.setVisibility(View.INVISIBLE);
        }
        progressDialog = ProgressDialog.show(this, "", getString(R.string.purchase_processing_dialog_text));
    }

    private void dismissProcessingDialog() {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // A touch above the dialog-styled window closes it
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Y is measured from the top of this window, so a negative value lies above it; the event
        // is consumed and not passed on.
        if (ev.getY() < 0.0f) {
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}

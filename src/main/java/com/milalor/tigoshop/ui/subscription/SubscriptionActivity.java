/*
 * Shows one subscription's details, lets the user cancel it, and reports both states to analytics.
 * onCreate reads the subscription id passed by createIntent, and onStart asks the presenter to
 * load that subscription while a refresh spinner runs. The presenter answers through the view
 * callbacks showDetails, showUpsell, showResources, showRetryDialog, showCancelled and showError.
 * Cancelling goes through a confirmation dialog, then a progress dialog that showCancelled or
 * showError dismisses. The presenter is started in onStart and stopped in onStop.
 */
package com.milalor.tigoshop.ui.subscription;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.lvi.store.products.ProductLvi;
import com.milalor.tigoshop.ui.lvi.store.products.ProductResourceLvi;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;
import com.milalor.tigoshop.ui.subscription.model.SubscriptionDetails;
import com.milalor.tigoshop.util.AccountInfo;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends BaseActivity implements
        SubscriptionContract.View {

  @BindView(R.id.subscription_swipe_refresh_layout) SwipeRefreshLayout mRefreshLayout;
  @BindView(R.id.subscription_name_text) TextView mSubscriptionNameText;
  @BindView(R.id.subscription_description_text) TextView mSubscriptionDescriptionText;
  @BindView(R.id.subscription_description_title) TextView mSubscriptionDescriptionTitle;
  @BindView(R.id.subscription_price_text) TextView mSubscriptionPriceText;
  @BindView(R.id.subscription_renewal_period_header_text) TextView mSubscriptionRenewalPeriodHeaderText;
  @BindView(R.id.subscription_renewal_period_text) TextView mSubscriptionRenewalPeriodText;
  @BindView(R.id.subscription_next_renewal_text) TextView mSubscriptionNextRenewalText;
  @BindView(R.id.subscription_unsubscribe_text) TextView mUnSubscribeButton;
  @BindView(R.id.subscription_resources_header_text) TextView mUnSubscribeResourcesHeaderText;
  @BindView(R.id.resources_recyclerView) RecyclerView mUnSubscribeResourcesRecyclerView;
  @BindView(R.id.subscription_upsell_header_text) TextView mUnSubscribeUpSellHeaderText;
  @BindView(R.id.upsell_optional_recyclerView) RecyclerView mUnSubscribeUpSellRecyclerView;
  /**
   * Filled only through setPresenter; onStart and performUnsubscribe call it without a null check,
   * so it must be set before the activity starts.
   */
  private SubscriptionContract.Presenter presenter;
  /**
   * Read once in onCreate from the launch intent and reused on every onStart, so coming back to
   * the screen reloads the same subscription.
   */
  private String subscriptionProductId;
  private LviAdapter upsellAdapter;
  private LviAdapter resourcesAdapter;
  /**
   * Kept so hideProgress can dismiss the dialog opened by showProgress; null until the first
   * unsubscribe attempt.
   */
  private Dialog progressDialog;

  /**
   * Builds the launch intent; the extra key must match the one onCreate reads, or onCreate throws.
   */
  public static Intent createIntent(Context context, String id) {
    Intent intent = new Intent(context, SubscriptionActivity.class);
    intent.putExtra("subscriptionProductId", id);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.subscription_activity);
    // Binding must follow setContentView so the annotated views exist in the inflated layout.
    ButterKnife.bind(this);
    // Nothing can be loaded without an id, so a missing extra ends creation with an exception
    // rather than leaving a blank screen.
    if (!getIntent().getExtras().containsKey("subscriptionProductId")) {
      throw new NullPointerException("SubscriptionProductId can't be null");
    }
    subscriptionProductId = getIntent().getExtras().getString("subscriptionProductId");

    // The new presenter is not kept here; the presenter field is assigned only through
    // setPresenter.
    new SubscriptionPresenter(this, DataManager.getInstance());

    // initial values
    mRefreshLayout.setEnabled(false);
    // Pull-to-refresh is disabled just above, so the layout serves only as a loading spinner,
    // switched on in onStart and off in showDetails.
    mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tigo_blue));
  }

  @Override
  public void onStart() {
    super.onStart();
    // start runs before the load request on each onStart; the spinner turned on next stays visible
    // until showDetails stops it.
    presenter.start();
    mRefreshLayout.setRefreshing(true);
    presenter.loadSubscription(subscriptionProductId);
    AnalyticsTracker.trackScreen("SubscriptionDetails");
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with presenter.start in onStart, so every visible period starts and stops the
    // presenter once.
    presenter.stop();
  }

  @Override
  public void setPresenter(SubscriptionContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @OnClick(R.id.tbar_back_icon)
  public void onToolBarBackPressed() {
    onBackPressed();
  }

  @Override
  public void showDetails(SubscriptionDetails subscriptionDetails) {
    // Ends the spinner started in onStart.
    mRefreshLayout.setRefreshing(false);
    mSubscriptionNameText.setText(subscriptionDetails.getName());
    String subDescription = subscriptionDetails.getDescription();

    // An empty description hides both the text and its title; otherwise both are made visible
    // again, which matters when a later load brings a description back.
    if (StringUtils.isEmpty(subDescription)) {
      mSubscriptionDescriptionText.setVisibility(View.GONE);
      mSubscriptionDescriptionTitle.setVisibility(View.GONE);
    } else {
      mSubscriptionDescriptionText.setVisibility(View.VISIBLE);
      mSubscriptionDescriptionTitle.setVisibility(View.VISIBLE);
      mSubscriptionDescriptionText.setText(subDescription);
    }
    mSubscriptionPriceText.setText(subscriptionDetails.getPrice());

    // Without a renewal period the header, period and next-renewal views are all hidden; next
    // renewal is only checked for null, so an empty string is still set as text.
    if (StringUtils.isEmpty(subscriptionDetails.getRenewalPeriod())) {
      mSubscriptionRenewalPeriodHeaderText.setVisibility(View.GONE);
      mSubscriptionRenewalPeriodText.setVisibility(View.GONE);
      mSubscriptionNextRenewalText.setVisibility(View.GONE);
    } else {
      mSubscriptionRenewalPeriodText.setText(subscriptionDetails.getRenewalPeriod());
      if (subscriptionDetails.getNextRenewal() == null) {
        mSubscriptionNextRenewalText.setVisibility(View.GONE);
      } else {
        mSubscriptionNextRenewalText.setText(subscriptionDetails.getNextRenewal());
      }
    }

    mUnSubscribeButton.setVisibility(View.VISIBLE);
    // Reports the subscription as active, with the period unit fixed to day and the period length
    // taken from the details.
    AnalyticsTracker.trackSubscriptionState(subscriptionDetails.getProductId(), "active",
        subscriptionDetails.getName(), subscriptionDetails.getDescription(),
        subscriptionDetails.getRenewalPeriod(), "day",
        subscriptionDetails.getPeriodLength(),
        subscriptionDetails.getNextRenewal());
  }

  @Override
  public void showRetryDialog() {
    // Confirming the error closes the screen through finish.
    DialogUtils.showMessageDialog(this, getString(R.string.error_please_try_again),
        getString(R.string.ok), this::finish, true);
  }

  @Override
  public void showUpsell(SubscriptionDetails subscriptionDetails) {
    mUnSubscribeUpSellHeaderText.setVisibility(View.VISIBLE);
    mUnSubscribeUpSellRecyclerView.setVisibility(View.VISIBLE);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mUnSubscribeUpSellRecyclerView.setLayoutManager(layoutManager);

    mUnSubscribeUpSellRecyclerView.setNestedScrollingEnabled(false);

    // A fresh adapter is created on each call, so repeated calls replace the list rather than
    // append to it.
    upsellAdapter = new LviAdapter(new ArrayList<>());
    mUnSubscribeUpSellRecyclerView.setAdapter(upsellAdapter);

    List<LviItem> items = new ArrayList<>();
    for (Product product : subscriptionDetails.getUpsellProducts()) {
      items.add(new ProductLvi(product));
    }
    ((ProductLvi)items.get(items.size()-1)).hideDivider();
    // The last row's divider is hidden before the items are set, so the list ends without a
    // separator under its final product.
    upsellAdapter.setItems(items);
    // Logs the upsell ids and names as one optional-upsell event for this screen.
    AnalyticsTracker.trackEvent("Subscription Details",
        subscriptionDetails.getUpsellIds(),
        subscriptionDetails.getUpsellNames(),
        "upsellOptional", true);
  }

  @Override
  public void showResources(SubscriptionDetails subscriptionDetails) {
    mUnSubscribeResourcesHeaderText.setVisibility(View.VISIBLE);
    mUnSubscribeResourcesRecyclerView.setVisibility(View.VISIBLE);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mUnSubscribeResourcesRecyclerView.setLayoutManager(layoutManager);

    mUnSubscribeResourcesRecyclerView.setNestedScrollingEnabled(false);

    // As with the upsell list, a new adapter per call replaces earlier rows; here every resource
    // row keeps its divider.
    resourcesAdapter = new LviAdapter(new ArrayList<>());
    mUnSubscribeResourcesRecyclerView.setAdapter(resourcesAdapter);

    List<LviItem> items = new ArrayList<>();
    for (ProductResource resource : subscriptionDetails.getResources()) {
      items.add(new ProductResourceLvi(resource));
    }
    resourcesAdapter.setItems(items);
  }

  @OnClick(R.id.subscription_unsubscribe_text)
  public void unSubscribe() {
    // Only the confirm button, tinted red, leads to performUnsubscribe; the cancel button gets no
    // action.
    DialogUtils.showConfirmationDialog(this, null, getString(R.string.unsubscribe_confirmation_text),
        getString(R.string.unsubscribe_confirmation_confirm_button),
        ContextCompat.getColor(this, R.color.red),
        getString(R.string.cancel), true, null, () -> performUnsubscribe());
  }

  private void performUnsubscribe() {
    // The progress dialog is shown before the request so it covers the call; showCancelled or
    // showError must follow to dismiss it.
    showProgress();
    presenter.unsubscribe();
  }

  @Override
  public void showCancelled(SubscriptionDetails subscriptionDetails) {
    hideProgress();
    // For Paraguay the message includes the subscription name; other countries get a fixed text.
    // Confirming closes the screen.
    DialogUtils.showMessageDialog(this,
        AccountInfo.isCountry(AccountInfo.PARAGUAY) ? getString(R.string.unsubscribe_you_are_now_unsubscribed,
            subscriptionDetails.getName()) :getString(R.string.subscription_canceled),
        getString(R.string.ok), this::finish, true);
    // Sends the same fields as the active-state event in showDetails, this time with the cancelled
    // state.
    AnalyticsTracker.trackSubscriptionCancel(subscriptionDetails.getProductId(), "cancelled",
        subscriptionDetails.getName(), subscriptionDetails.getDescription(),
        subscriptionDetails.getRenewalPeriod(), "day",
        subscriptionDetails.getPeriodLength(),
        subscriptionDetails.getNextRenewal());
  }

  @Override
  public void showError(String error) {
    hideProgress();
    // Falls back to a generic unsubscribe error when the presenter passes no text; unlike
    // showRetryDialog, the screen stays open so the user can try again.
    DialogUtils.showMessageDialog(this, !StringUtils.isEmpty(error) ? error : getString(R.string.unsubscribe_error),
        getString(R.string.ok), null, true);
  }

  private void showProgress() {
    // Each call replaces the stored reference with a newly shown dialog.
    progressDialog = ProgressDialog.show(SubscriptionActivity.this, "", getString(R.string.unsubscribe_processing_dialog_text));
  }

  private void hideProgress() {
    // The null check lets showError and showCancelled run even when no progress dialog was ever
    // shown.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

}

/*
 * Connects SubscriptionActivity's annotated fields and click handlers to the views under a given
 * root view, and later undoes that link. The constructor looks up each view by id and stores it in
 * the activity's field. It wires the unsubscribe text and the toolbar back icon to unSubscribe and
 * onToolBarBackPressed through debouncing listeners, and keeps those two views so unbind can
 * detach the listeners. unbind clears every field the constructor set and may run only once.
 */
package com.milalor.tigoshop.ui.subscription;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses null to detect a second call.
   */
  private SubscriptionActivity target;

  /**
   * Held only so unbind can remove its click listener.
   */
  private View unSubscribeView;

  private View toolBarBackView;

  public SubscriptionActivity_ViewBinding(final SubscriptionActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from source or the view has another type,
    // and the field name goes into the message.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.subscription_swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mSubscriptionNameText = Utils.findRequiredViewAsType(source, R.id.subscription_name_text, "field 'mSubscriptionNameText'", TextView.class);
    target.mSubscriptionDescriptionText = Utils.findRequiredViewAsType(source, R.id.subscription_description_text, "field 'mSubscriptionDescriptionText'", TextView.class);
    target.mSubscriptionDescriptionTitle = Utils.findRequiredViewAsType(source, R.id.subscription_description_title, "field 'mSubscriptionDescriptionTitle'", TextView.class);
    target.mSubscriptionPriceText = Utils.findRequiredViewAsType(source, R.id.subscription_price_text, "field 'mSubscriptionPriceText'", TextView.class);
    target.mSubscriptionRenewalPeriodHeaderText = Utils.findRequiredViewAsType(source, R.id.subscription_renewal_period_header_text, "field 'mSubscriptionRenewalPeriodHeaderText'", TextView.class);
    target.mSubscriptionRenewalPeriodText = Utils.findRequiredViewAsType(source, R.id.subscription_renewal_period_text, "field 'mSubscriptionRenewalPeriodText'", TextView.class);
    target.mSubscriptionNextRenewalText = Utils.findRequiredViewAsType(source, R.id.subscription_next_renewal_text, "field 'mSubscriptionNextRenewalText'", TextView.class);
    // This view feeds both a field and a click method, so it is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.subscription_unsubscribe_text, "field 'mUnSubscribeButton' and method 'unSubscribe'");
    target.mUnSubscribeButton = Utils.castView(view, R.id.subscription_unsubscribe_text, "field 'mUnSubscribeButton'", TextView.class);
    unSubscribeView = view;
    // The debouncing listener drops a click that arrives before an earlier one has been handled,
    // so one tap opens one confirmation dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unSubscribe();
      }
    });
    target.mUnSubscribeResourcesHeaderText = Utils.findRequiredViewAsType(source, R.id.subscription_resources_header_text, "field 'mUnSubscribeResourcesHeaderText'", TextView.class);
    target.mUnSubscribeResourcesRecyclerView = Utils.findRequiredViewAsType(source, R.id.resources_recyclerView, "field 'mUnSubscribeResourcesRecyclerView'", RecyclerView.class);
    target.mUnSubscribeUpSellHeaderText = Utils.findRequiredViewAsType(source, R.id.subscription_upsell_header_text, "field 'mUnSubscribeUpSellHeaderText'", TextView.class);
    target.mUnSubscribeUpSellRecyclerView = Utils.findRequiredViewAsType(source, R.id.upsell_optional_recyclerView, "field 'mUnSubscribeUpSellRecyclerView'", RecyclerView.class);
    // The back icon has no field and is looked up only for its listener, but the id must still
    // exist in source.
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
    toolBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToolBarBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading the target into a local before nulling it lets the rest of the method still reach
    // the activity's fields.
    SubscriptionActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mSubscriptionNameText = null;
    target.mSubscriptionDescriptionText = null;
    target.mSubscriptionDescriptionTitle = null;
    target.mSubscriptionPriceText = null;
    target.mSubscriptionRenewalPeriodHeaderText = null;
    target.mSubscriptionRenewalPeriodText = null;
    target.mSubscriptionNextRenewalText = null;
    target.mUnSubscribeButton = null;
    target.mUnSubscribeResourcesHeaderText = null;
    target.mUnSubscribeResourcesRecyclerView = null;
    target.mUnSubscribeUpSellHeaderText = null;
    target.mUnSubscribeUpSellRecyclerView = null;

    // Removing the listeners stops a later click from calling into the unbound activity.
    unSubscribeView.setOnClickListener(null);
    unSubscribeView = null;
    toolBarBackView.setOnClickListener(null);
    toolBarBackView = null;
  }
}

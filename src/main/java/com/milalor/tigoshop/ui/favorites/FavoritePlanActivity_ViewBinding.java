/*
 * Connects FavoritePlanActivity to its layout: each annotated view field is filled from the given
 * root view, and the toolbar back icon is wired to onToolBarBackPressed. unbind reverses this by
 * clearing every field and the click listener. It may be called only once.
 */
package com.milalor.tigoshop.ui.favorites;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class FavoritePlanActivity_ViewBinding implements Unbinder {
  private FavoritePlanActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View backIconView;

  public FavoritePlanActivity_ViewBinding(final FavoritePlanActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the id is missing from the layout
    // or has another view type.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.favorite_plan_swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mFavoritePlanName = Utils.findRequiredViewAsType(source, R.id.favorite_plan_name_text, "field 'mFavoritePlanName'", TextView.class);
    target.mFavoritePlanDetails = Utils.findRequiredViewAsType(source, R.id.favorite_plan_details_text, "field 'mFavoritePlanDetails'", TextView.class);
    target.mActiveNumbersText = Utils.findRequiredViewAsType(source, R.id.active_numbers_text, "field 'mActiveNumbersText'", TextView.class);
    target.mFavoriteNumbersRecyclerView = Utils.findRequiredViewAsType(source, R.id.favorite_numbers_recyclerView, "field 'mFavoriteNumbersRecyclerView'", RecyclerView.class);
    target.mPriceTitle = Utils.findRequiredViewAsType(source, R.id.favorite_plan_price_title, "field 'mPriceTitle'", TextView.class);
    target.mPriceText = Utils.findRequiredViewAsType(source, R.id.favorite_plan_price_text, "field 'mPriceText'", TextView.class);
    target.mRenewalPeriodTitle = Utils.findRequiredViewAsType(source, R.id.favorite_plan_renewal_period_title, "field 'mRenewalPeriodTitle'", TextView.class);
    target.mRenewalPeriodText = Utils.findRequiredViewAsType(source, R.id.favorite_plan_renewal_period_text, "field 'mRenewalPeriodText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
    backIconView = view;
    // The debouncing listener drops clicks that come in quick succession, so a double tap does not
    // press back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToolBarBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    FavoritePlanActivity target = this.target;
    // After the first call target is null, so a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mFavoritePlanName = null;
    target.mFavoritePlanDetails = null;
    target.mActiveNumbersText = null;
    target.mFavoriteNumbersRecyclerView = null;
    target.mPriceTitle = null;
    target.mPriceText = null;
    target.mRenewalPeriodTitle = null;
    target.mRenewalPeriodText = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

/*
 * Connects ProductsFragment's annotated fields and its retry click to views in the inflated
 * layout, and releases them on unbind. The constructor runs from ButterKnife.bind in onCreateView.
 * Each lookup is required, so a missing view id fails at bind time. unbind, called from
 * onDestroyView, nulls the fields and the retry listener, and throws if called twice.
 */
package com.milalor.tigoshop.ui.store.products;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ProductsFragment_ViewBinding implements Unbinder {
  private ProductsFragment target;

  private View retryView;

  public ProductsFragment_ViewBinding(final ProductsFragment target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.products_swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mProductsEmptyListLayout = Utils.findRequiredViewAsType(source, R.id.store_empty_list_layout, "field 'mProductsEmptyListLayout'", LinearLayout.class);
    target.mProductsErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mProductsErrorLayout'", LinearLayout.class);
    target.mCheckMfsPurchaseStatusBannerVs = Utils.findRequiredViewAsType(source, R.id.check_mfs_purchase_status_banner_vs, "field 'mCheckMfsPurchaseStatusBannerVs'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.error_retry_text, "method 'loadData'");
    retryView = view;
    // A debouncing listener drops rapid repeated clicks, so a double tap on retry calls loadData
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.loadData();
      }
    });
  }

  @Override
  public void unbind() {
    ProductsFragment target = this.target;
    // Clearing target first makes a second unbind fail instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mProductsEmptyListLayout = null;
    target.mProductsErrorLayout = null;
    target.mCheckMfsPurchaseStatusBannerVs = null;

    // The listener is removed so the retry view no longer holds a reference to the fragment after
    // unbinding.
    retryView.setOnClickListener(null);
    retryView = null;
  }
}

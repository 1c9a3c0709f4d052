/*
 * Connects PromosFragment's annotated fields and retry click to the views of its layout, and
 * undoes that on unbind. The constructor looks up each required view by id, casts it to the
 * field's type and stores it in the fragment, then sets the retry view's click listener to call
 * loadData. unbind clears those fields and the listener, and may run only once.
 */
package com.milalor.tigoshop.ui.store.promos;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class PromosFragment_ViewBinding implements Unbinder {
  private PromosFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View errorRetryView;

  public PromosFragment_ViewBinding(final PromosFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.promos_swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mPromosEmptyListLayout = Utils.findRequiredViewAsType(source, R.id.store_empty_list_layout, "field 'mPromosEmptyListLayout'", LinearLayout.class);
    target.mPromosErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mPromosErrorLayout'", LinearLayout.class);
    target.emptyPromoText = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'emptyPromoText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.error_retry_text, "method 'loadData'");
    errorRetryView = view;
    // The debouncing listener filters rapid repeated taps, so a double tap on retry does not start
    // two loads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadData();
      }
    });
  }

  @Override
  public void unbind() {
    PromosFragment target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mPromosEmptyListLayout = null;
    target.mPromosErrorLayout = null;
    target.emptyPromoText = null;

    errorRetryView.setOnClickListener(null);
    errorRetryView = null;
  }
}

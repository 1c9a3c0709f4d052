/*
 * Wires StoreActivity's three view fields and its back-icon click to a source view, and clears
 * them in unbind. Each lookup fails if the id is missing or the view has the wrong type. unbind
 * may run only once.
 */
package com.milalor.tigoshop.ui.store;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.milalor.tigoshop.co.R;

public class StoreActivity_ViewBinding implements Unbinder {
  private StoreActivity target;

  private View backIconView;

  public StoreActivity_ViewBinding(final StoreActivity target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.store_tab_layout, "field 'tabLayout'", TabLayout.class);
    target.storeTbarBalanceText = Utils.findRequiredViewAsType(source, R.id.store_tbar_balance, "field 'storeTbarBalanceText'", TextView.class);
    target.tabContainerLayout = Utils.findRequiredViewAsType(source, R.id.store_tab_container, "field 'tabContainerLayout'", LinearLayout.class);
    // The back icon has no field, only a click handler. The view is kept in backIconView so unbind
    // can detach that handler.
    view = Utils.findRequiredView(source, R.id.store_tbar_back_icon, "method 'backPressed'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    StoreActivity target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.storeTbarBalanceText = null;
    target.tabContainerLayout = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

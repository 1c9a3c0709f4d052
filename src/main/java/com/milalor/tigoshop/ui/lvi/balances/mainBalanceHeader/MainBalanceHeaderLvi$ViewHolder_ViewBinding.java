/*
 * Binds the refresh layout and last-update text of a MainBalanceHeaderLvi.ViewHolder by resource
 * id. unbind clears both fields once and throws if it is called again.
 */
package com.milalor.tigoshop.ui.lvi.balances.mainBalanceHeader;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class MainBalanceHeaderLvi$ViewHolder_ViewBinding implements Unbinder {
  private MainBalanceHeaderLvi.ViewHolder target;

  public MainBalanceHeaderLvi$ViewHolder_ViewBinding(MainBalanceHeaderLvi.ViewHolder target,
      View source) {
    this.target = target;

    // Both lookups are required, so a missing or differently typed view makes the constructor
    // throw with the quoted field name.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.main_balance_header_refresh_layout, "field 'refreshLayout'", RelativeLayout.class);
    target.lastUpdateTimeText = Utils.findRequiredViewAsType(source, R.id.main_balance_header_refresh_update_time, "field 'lastUpdateTimeText'", TextView.class);
  }

  @Override
  public void unbind() {
    MainBalanceHeaderLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.lastUpdateTimeText = null;
  }
}

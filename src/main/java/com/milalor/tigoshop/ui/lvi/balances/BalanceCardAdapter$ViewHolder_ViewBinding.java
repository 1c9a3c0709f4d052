/*
 * Finds the four TextViews and the divider of a balance row by resource id and assigns them to the
 * holder's fields. unbind nulls the same five fields and throws if called a second time.
 */
package com.milalor.tigoshop.ui.lvi.balances;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class BalanceCardAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BalanceCardAdapter.ViewHolder target;

  public BalanceCardAdapter$ViewHolder_ViewBinding(BalanceCardAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails while the holder is built if the id is absent from the layout
    // or has the wrong class; the quoted string names the field in that error.
    target.balanceTitle = Utils.findRequiredViewAsType(source, R.id.balance_item_title, "field 'balanceTitle'", TextView.class);
    target.balanceSubTitle = Utils.findRequiredViewAsType(source, R.id.balance_item_sub_title, "field 'balanceSubTitle'", TextView.class);
    target.balanceLabel = Utils.findRequiredViewAsType(source, R.id.balance_amount_label1, "field 'balanceLabel'", TextView.class);
    target.balanceSubLabel = Utils.findRequiredViewAsType(source, R.id.balance_amount_label2, "field 'balanceSubLabel'", TextView.class);
    // The divider is bound as a plain View, so no type check is made for it.
    target.divider = Utils.findRequiredView(source, R.id.balance_item_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    BalanceCardAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balanceTitle = null;
    target.balanceSubTitle = null;
    target.balanceLabel = null;
    target.balanceSubLabel = null;
    target.divider = null;
  }
}

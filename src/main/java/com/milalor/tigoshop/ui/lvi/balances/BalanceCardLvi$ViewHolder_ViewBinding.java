/*
 * Finds the shimmer loading layout, inner RecyclerView, heading and error text of a balance card
 * by id and assigns them to the card holder. unbind nulls all four and throws if called again.
 */
package com.milalor.tigoshop.ui.lvi.balances;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;

public class BalanceCardLvi$ViewHolder_ViewBinding implements Unbinder {
  private BalanceCardLvi.ViewHolder target;

  public BalanceCardLvi$ViewHolder_ViewBinding(BalanceCardLvi.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is typed: a missing id or a view of another class fails while the holder is
    // built, and the message names the field.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.balance_card_loading_layout, "field 'loadingLayout'", ShimmerFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.balance_card_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.balance_card_heading, "field 'headerText'", TextView.class);
    target.balanceCardErrorText = Utils.findRequiredViewAsType(source, R.id.balance_card_error_text, "field 'balanceCardErrorText'", TextView.class);
  }

  @Override
  public void unbind() {
    BalanceCardLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the check above catches any repeat call.
    this.target = null;

    target.loadingLayout = null;
    target.mRecyclerView = null;
    target.headerText = null;
    target.balanceCardErrorText = null;
  }
}

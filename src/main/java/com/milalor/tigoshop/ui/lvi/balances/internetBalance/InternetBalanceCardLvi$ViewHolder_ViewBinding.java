/*
 * Fills the internet balance card holder's view fields from the inflated card, including a nested
 * RecyclerView, and clears them on unbind. Every lookup is required and type-checked, so a missing
 * or mistyped view fails at construction. unbind may run only once.
 */
package com.milalor.tigoshop.ui.lvi.balances.internetBalance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;

public class InternetBalanceCardLvi$ViewHolder_ViewBinding implements Unbinder {
  private InternetBalanceCardLvi.ViewHolder target;

  public InternetBalanceCardLvi$ViewHolder_ViewBinding(InternetBalanceCardLvi.ViewHolder target,
      View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.internet_balance_card_content_layout, "field 'contentLayout'", LinearLayout.class);
    // This id is shared with the core balance card's loading view.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.balance_card_loading_layout, "field 'loadingLayout'", ShimmerFrameLayout.class);
    target.internetBalanceTextError = Utils.findRequiredViewAsType(source, R.id.internet_balance_card_error_text, "field 'internetBalanceTextError'", TextView.class);
    // The nested list that the card fills with its own adapter on each bind.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.internet_balance_card_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.internetUsageText = Utils.findRequiredViewAsType(source, R.id.internet_balance_card_usage_details_text, "field 'internetUsageText'", TextView.class);
  }

  @Override
  public void unbind() {
    InternetBalanceCardLvi.ViewHolder target = this.target;
    // Throws on a second unbind; the target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.loadingLayout = null;
    target.internetBalanceTextError = null;
    target.mRecyclerView = null;
    target.internetUsageText = null;
  }
}

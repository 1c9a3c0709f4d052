/*
 * Fills each view field of the core balance/internet card holder from the inflated card view and
 * later clears those fields. The constructor looks up every view by id in the source view and
 * casts it to the field's type, failing at once if a view is missing or of another type. unbind
 * can run only once and must follow the constructor. After it runs, the holder holds no view
 * references.
 */
package com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;

public class CoreBalanceInternetCardLvi$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. A null value marks the bindings as cleared.
   */
  private CoreBalanceInternetCardLvi.ViewHolder target;

  public CoreBalanceInternetCardLvi$ViewHolder_ViewBinding(CoreBalanceInternetCardLvi.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_content_layout, "field 'contentLayout'", LinearLayout.class);
    // This id is shared with the internet balance card rather than specific to this card.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.balance_card_loading_layout, "field 'loadingLayout'", ShimmerFrameLayout.class);
    target.coreBalanceText = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_core_balance_text, "field 'coreBalanceText'", TextView.class);
    target.coreBalanceTextError = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_core_balance_text_error, "field 'coreBalanceTextError'", TextView.class);
    target.coreInternetText = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_internet_amount_text, "field 'coreInternetText'", TextView.class);
    target.coreInternetTextError = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_internet_amount_text_error, "field 'coreInternetTextError'", TextView.class);
    target.availableText = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_available_text, "field 'availableText'", TextView.class);
    target.rechargeImageLayout = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_recharge_icon, "field 'rechargeImageLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CoreBalanceInternetCardLvi.ViewHolder target = this.target;
    // A second unbind throws instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references into the view hierarchy.
    target.contentLayout = null;
    target.loadingLayout = null;
    target.coreBalanceText = null;
    target.coreBalanceTextError = null;
    target.coreInternetText = null;
    target.coreInternetTextError = null;
    target.availableText = null;
    target.rechargeImageLayout = null;
  }
}

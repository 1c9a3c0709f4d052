/*
 * Connects the background layout and amount text of a top-up amount row to its ViewHolder, and
 * clears both fields on unbind. Lookup throws for a missing or wrongly typed view. A second unbind
 * throws because the target is already gone.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class TopUpWithCreditCardAmountAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopUpWithCreditCardAmountAdapter.ViewHolder target;

  public TopUpWithCreditCardAmountAdapter$ViewHolder_ViewBinding(TopUpWithCreditCardAmountAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Both views are required, so an amount layout without either id cannot be bound.
    target.background = Utils.findRequiredViewAsType(source, R.id.top_up_amount_background, "field 'background'", LinearLayout.class);
    target.amountNumber = Utils.findRequiredViewAsType(source, R.id.top_up_amount_number, "field 'amountNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    TopUpWithCreditCardAmountAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind fails instead of running twice.
    this.target = null;

    target.background = null;
    target.amountNumber = null;
  }
}

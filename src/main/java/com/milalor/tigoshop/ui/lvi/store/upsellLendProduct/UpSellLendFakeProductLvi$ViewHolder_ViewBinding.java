/*
 * Binds the single item layout of an UpSellLendFakeProductLvi.ViewHolder by id, failing if it is
 * absent or not a LinearLayout, and clears it on unbind.
 */
package com.milalor.tigoshop.ui.lvi.store.upsellLendProduct;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class UpSellLendFakeProductLvi$ViewHolder_ViewBinding implements Unbinder {
  private UpSellLendFakeProductLvi.ViewHolder target;

  public UpSellLendFakeProductLvi$ViewHolder_ViewBinding(UpSellLendFakeProductLvi.ViewHolder target,
      View source) {
    this.target = target;

    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.upsell_lend_fake_product_layout, "field 'itemLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpSellLendFakeProductLvi.ViewHolder target = this.target;
    // Unbinding twice throws, since the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemLayout = null;
  }
}

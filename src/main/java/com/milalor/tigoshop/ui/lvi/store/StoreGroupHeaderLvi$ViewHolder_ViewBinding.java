/*
 * Connects a StoreGroupHeaderLvi.ViewHolder to its header TextView by id, and clears that
 * reference again on unbind.
 */
package com.milalor.tigoshop.ui.lvi.store;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class StoreGroupHeaderLvi$ViewHolder_ViewBinding implements Unbinder {
  private StoreGroupHeaderLvi.ViewHolder target;

  public StoreGroupHeaderLvi$ViewHolder_ViewBinding(StoreGroupHeaderLvi.ViewHolder target,
      View source) {
    this.target = target;

    // Fails at construction if the layout lacks this id or the view found is not a TextView.
    target.groupHeaderText = Utils.findRequiredViewAsType(source, R.id.product_group_header_text, "field 'groupHeaderText'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreGroupHeaderLvi.ViewHolder target = this.target;
    // Because target was nulled by the first call, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupHeaderText = null;
  }
}

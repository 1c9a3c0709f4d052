/*
 * Connects each view field of a TopUpMethodLvi.ViewHolder to its view in the top-up method row,
 * and nulls those fields on unbind. A missing or wrongly typed view makes the constructor throw. A
 * second unbind throws because the target is already cleared.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class TopUpMethodLvi$ViewHolder_ViewBinding implements Unbinder {
  private TopUpMethodLvi.ViewHolder target;

  public TopUpMethodLvi$ViewHolder_ViewBinding(TopUpMethodLvi.ViewHolder target, View source) {
    this.target = target;

    target.topUpMethodLayout = Utils.findRequiredViewAsType(source, R.id.top_up_method_layout, "field 'topUpMethodLayout'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.top_up_method_name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.top_up_method_image, "field 'image'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.top_up_method_icon, "field 'icon'", ImageView.class);
    // The divider is fetched as a plain View, with no type check, so any view type under that id
    // is accepted.
    target.divider = Utils.findRequiredView(source, R.id.top_up_method_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    TopUpMethodLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call throws.
    this.target = null;

    target.topUpMethodLayout = null;
    target.name = null;
    target.image = null;
    target.icon = null;
    target.divider = null;
  }
}

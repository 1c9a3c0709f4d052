/*
 * Connects a SaveCreditCardPromoLvi.ViewHolder to the views of its promo row: the constructor
 * looks up five views by id in source and stores them in the holder's fields, and unbind later
 * sets those fields to null again. A given binding object can be unbound only once, because unbind
 * clears target before it nulls the fields.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class SaveCreditCardPromoLvi$ViewHolder_ViewBinding implements Unbinder {
  private SaveCreditCardPromoLvi.ViewHolder target;

  public SaveCreditCardPromoLvi$ViewHolder_ViewBinding(SaveCreditCardPromoLvi.ViewHolder target,
      View source) {
    this.target = target;

    // background is looked up as a plain View, so only its presence is checked. The other lookups
    // also check the view's class, and a missing id fails with the quoted field name in the
    // message.
    target.background = Utils.findRequiredView(source, R.id.promo_background, "field 'background'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.promo_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.promo_title, "field 'title'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.promo_action_button, "field 'actionButton'", TextView.class);
    target.dismiss = Utils.findRequiredViewAsType(source, R.id.promo_dismiss, "field 'dismiss'", ImageView.class);
  }

  @Override
  public void unbind() {
    SaveCreditCardPromoLvi.ViewHolder target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.icon = null;
    target.title = null;
    target.actionButton = null;
    target.dismiss = null;
  }
}

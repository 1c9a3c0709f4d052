/*
 * Binds and releases the four views of a saved-card row: type icon, masked number, expiration and
 * action button. The constructor finds each required view by id in the inflated row and stores it
 * in the holder, where the adapter's click handler and bind step later use it. unbind clears them.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class CreditCardInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CreditCardInfoAdapter.ViewHolder target;

  public CreditCardInfoAdapter$ViewHolder_ViewBinding(CreditCardInfoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.typeIcon =
        Utils.findRequiredViewAsType(source, R.id.card_type_icon, "field 'typeIcon'", ImageView.class);
    target.cardNumber =
        Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumber'", TextView.class);
    target.cardExpiration =
        Utils.findRequiredViewAsType(source, R.id.card_expiration, "field 'cardExpiration'",
            TextView.class);
    target.actionButton =
        Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'",
            TextView.class);
  }

  @Override
  public void unbind() {
    CreditCardInfoAdapter.ViewHolder target = this.target;
    // target is nulled before the fields are, so this check makes any second call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIcon = null;
    target.cardNumber = null;
    target.cardExpiration = null;
    target.actionButton = null;
  }
}

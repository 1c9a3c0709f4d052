/*
 * Binds and releases the three views of a card management holder: the email log-in prompt layout,
 * its button, and the CardManagementView that lists saved cards. The constructor looks each one up
 * by id and stores it in the holder. unbind nulls them and throws if called a second time.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigo.payment.ui.cardmanagement.CardManagementView;
import com.milalor.tigoshop.co.R;

public class CardManagementLvi$ViewHolder_ViewBinding implements Unbinder {
  private CardManagementLvi.ViewHolder target;

  public CardManagementLvi$ViewHolder_ViewBinding(CardManagementLvi.ViewHolder target, View source) {
    this.target = target;

    target.requestEmailLoginLayout = Utils.findRequiredViewAsType(source, R.id.request_email_log_in_layout, "field 'requestEmailLoginLayout'", LinearLayout.class);
    target.emailLogInButton = Utils.findRequiredViewAsType(source, R.id.email_log_in, "field 'emailLogInButton'", TextView.class);
    // CardManagementView comes from the payment module, so the layout's view with this id must be
    // of that class or the lookup throws.
    target.cardManagementView = Utils.findRequiredViewAsType(source, R.id.card_management_view, "field 'cardManagementView'", CardManagementView.class);
  }

  @Override
  public void unbind() {
    CardManagementLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestEmailLoginLayout = null;
    target.emailLogInButton = null;
    target.cardManagementView = null;
  }
}

/*
 * Connects CardPaymentConfirmationActivity to its layout. The constructor finds the required
 * confirmation view and back icon in the given root and assigns the view to the activity's field.
 * It routes back icon clicks to onToolBarBackPressed through a debouncing listener. unbind clears
 * the field and the listener once; a second call throws.
 */
package com.milalor.tigoshop.ui.payment.confirmation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigo.payment.ui.confirmation.PaymentConfirmationView;
import com.milalor.tigoshop.co.R;

public class CardPaymentConfirmationActivity_ViewBinding implements Unbinder {
  private CardPaymentConfirmationActivity target;

  private View backIconView;

  public CardPaymentConfirmationActivity_ViewBinding(final CardPaymentConfirmationActivity target,
      View source) {
    this.target = target;

    View view;
    target.paymentConfirmationView = Utils.findRequiredViewAsType(source, R.id.payment_confirmation_view, "field 'paymentConfirmationView'", PaymentConfirmationView.class);
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onToolBarBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    CardPaymentConfirmationActivity target = this.target;
    // A null target means unbind already ran, so the repeated call fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field and the listener drops this binding's links to the activity and its
    // views.
    target.paymentConfirmationView = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

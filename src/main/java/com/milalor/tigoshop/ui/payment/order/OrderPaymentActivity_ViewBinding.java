/*
 * Connects OrderPaymentActivity's result layout, progress bar and progress text fields to their
 * views by id. unbind clears those fields again.
 */
package com.milalor.tigoshop.ui.payment.order;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigo.payment.ui.orederResult.OrderResultLayout;
import com.milalor.tigoshop.co.R;

public class OrderPaymentActivity_ViewBinding implements Unbinder {
  private OrderPaymentActivity target;

  public OrderPaymentActivity_ViewBinding(OrderPaymentActivity target, View source) {
    this.target = target;

    target.orderResultLayout = Utils.findRequiredViewAsType(source, R.id.order_result_layout, "field 'orderResultLayout'", OrderResultLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.order_payment_progressbar, "field 'progressBar'", ProgressBar.class);
    target.progressBarText = Utils.findRequiredViewAsType(source, R.id.order_payment_progressbar_text, "field 'progressBarText'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderPaymentActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderResultLayout = null;
    target.progressBar = null;
    target.progressBarText = null;
  }
}

/*
 * Binds the order payment details activity's views. The constructor looks up the required
 * order-details layout in the source view and assigns it to the activity. It also attaches a
 * debouncing click listener on the toolbar back icon that calls onToolBarBackPressed. unbind
 * undoes both steps and may run only once.
 */
package com.milalor.tigoshop.ui.payment.order;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigo.payment.ui.orederResult.OrderDetailsLayout;
import com.milalor.tigoshop.co.R;

public class OrderPaymentDetailsActivity_ViewBinding implements Unbinder {
    private OrderPaymentDetailsActivity target;

    /**
     * Kept so unbind can detach the click listener it set.
     */
    private View backIconView;

    public OrderPaymentDetailsActivity_ViewBinding(final OrderPaymentDetailsActivity target, View source) {
        this.target = target;

        View view;
        target.orderDetailsLayout = Utils.findRequiredViewAsType(source, R.id.order_details_layout, "field 'orderDetailsLayout'", OrderDetailsLayout.class);
        view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
        backIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onToolBarBackPressed();
            }
        });
    }

    @Override
    public void unbind() {
        OrderPaymentDetailsActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orderDetailsLayout = null;

        // Detaching the listener stops the back icon from holding a reference to the activity
        // through the anonymous listener.
        backIconView.setOnClickListener(null);
        backIconView = null;
    }
}

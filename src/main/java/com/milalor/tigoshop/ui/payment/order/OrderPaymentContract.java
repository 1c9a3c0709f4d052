package com.milalor.tigoshop.ui.payment.order;

import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;

/**
 * The order screen's view and presenter: placeOrder takes the finished PaymentModel, and the view
 * receives the outcome through onOrderResult.
 */
public interface OrderPaymentContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** The order's result: status 0 paid, 1 not paid (declined, or the shop could not be reached). */
        void onOrderResult(OrderResultModel orderResultModel);
    }

    interface Presenter {
        void subscribe();

        void unsubscribe();

        void placeOrder(PaymentModel paymentModel);
    }
}

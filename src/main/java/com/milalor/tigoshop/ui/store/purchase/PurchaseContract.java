/*
 * Declares both sides of the purchase sheet. The presenter loads the products to buy first,
 * reports which mobile-money state the sheet shows, picks a payment method and runs purchases. The
 * view receives each outcome through its callbacks. Every request method except
 * resolvePaymentMethod returns at once and answers later through the view.
 */
package com.milalor.tigoshop.ui.store.purchase;

import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.store.purchase.model.PaymentMethod;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseResult;

import java.util.ArrayList;
import java.util.List;

/** The purchase sheet: buy from the balance or with a loan, or by mobile money. */
public interface PurchaseContract {

    interface PurchaseView {
        void setPresenter(Presenter presenter);

        void showPrerequisiteProducts(ArrayList<Product> products);

        void showPrerequisiteError();

        void setPromoState(Presenter.PromoState promoState);

        /** The page where the user authorizes a mobile-money payment, or null and the error's message. */
        void onPaymentResult(String paymentUrl, String errorMessage);

        void showPurchaseResult(PurchaseResult result);
    }

    interface Presenter {

        /** What the mobile-money box of the sheet offers. */
        enum PromoState {
            /**
             * TRANSACTION_PENDING wins while a mobile-money purchase is stored.
             * ACCOUNT_UNSUPPORTED is used when an account exists that is not supported. Otherwise
             * the state is with or without mobile money.
             */
            PROMO_WITHOUT_TIGO_MONEY, TRANSACTION_PENDING, ACCOUNT_UNSUPPORTED, PROMO_WITH_TIGO_MONEY
        }

        void start();

        void stop();

        /** Loads the products with these ids, the ones to buy first. */
        void loadPrerequisites(List<String> productIds);

        /**
         * Answers through setPromoState, not through a return value, and may not answer at all if
         * the status call fails.
         */
        void checkPurchaseState(PurchaseRequest request);

        /** The method the sheet pays with, of those the offer takes. */
        PaymentMethod resolvePaymentMethod(List<PaymentMethod> methods);

        void requestTigoMoneyPurchase(PurchaseRequest request);

        void requestPurchase(PurchaseRequest request);
    }
}

/*
 * Drives the purchase sheet. Each request method subscribes to one DataManager stream and answers
 * the view in its callbacks. Every subscription goes into one CompositeDisposable that stop
 * clears, so nothing reaches the view after stop. A mobile-money purchase is written to
 * AppPreferences as the pending purchase before its page is shown. While that purchase is stored,
 * checkPurchaseState reports TRANSACTION_PENDING without asking the shop. Balance and loan
 * purchases end in a PurchaseResult, and message supplies fallback text when the shop gives none.
 */
package com.milalor.tigoshop.ui.store.purchase;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.store.purchase.model.PaymentMethod;
import com.milalor.tigoshop.ui.store.purchase.model.PendingPurchase;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseResult;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Buys from the balance (POST purchases) or with a loan (lend products), or starts a mobile-money
 * purchase (its authorization page) and keeps it as the pending purchase until its status is final.
 */
public class PurchasePresenterImpl implements PurchaseContract.Presenter {

    private final PurchaseContract.PurchaseView view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PurchasePresenterImpl(PurchaseContract.PurchaseView view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        // Registers itself with the view while constructing, so the view has its presenter as soon
        // as this object exists.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // clear disposes the running subscriptions but leaves the container usable, so the
        // presenter can subscribe again after stop.
        disposables.clear();
    }

    @Override
    public void loadPrerequisites(List<String> productIds) {
        // The found list follows the order of productIds, not the shop's order. An id with no
        // product is skipped, and an id listed twice adds its product twice. For example, ids [b,
        // a] against products [a, b, c] give [b, a].
        disposables.add(dataManager.getProducts(1).subscribe(products -> {
            ArrayList<Product> found = new ArrayList<>();
            for (String id : productIds) {
                for (ShopModels.Product product : products) {
                    if (product.getId().equals(id)) {
                        found.add(new Product(product));
                    }
                }
            }
            view.showPrerequisiteProducts(found);
        }, e -> view.showPrerequisiteError()));
    }

    @Override
    public void checkPurchaseState(PurchaseRequest request) {
        // A stored pending purchase blocks a new mobile-money offer, and in that case the account
        // status is not fetched at all.
        if (AppPreferences.getInstance().getPendingPurchase() != null) {
            view.setPromoState(PromoState.TRANSACTION_PENDING);
            return;
        }
        boolean byMobileMoney = false;
        // True when any of the offer's methods is TIGO_MONEY. An offer that names none falls back
        // to BALANCE in getPaymentMethodTypes, so the flag stays false for it.
        for (PaymentMethod method : request.getPaymentMethodTypes()) {
            byMobileMoney |= method.getType() == PaymentMethod.Type.TIGO_MONEY;
        }
        // A final copy is needed because the lambda below may only capture effectively final
        // locals, and byMobileMoney is reassigned in the loop.
        boolean offered = byMobileMoney;
        // A failed status call is ignored, so the view keeps whatever promo state it already had.
        disposables.add(dataManager.getMfsAccountStatus().subscribe(status -> {
            // An existing but unsupported account always shows ACCOUNT_UNSUPPORTED, whatever the
            // offer. Otherwise the mobile-money box needs both an account and an offer that takes
            // TIGO_MONEY. With no account the state is PROMO_WITHOUT_TIGO_MONEY even when the
            // offer takes it.
            if (status.hasAccount() && !status.isSupported()) {
                view.setPromoState(PromoState.ACCOUNT_UNSUPPORTED);
            } else {
                view.setPromoState(status.hasAccount() && offered ? PromoState.PROMO_WITH_TIGO_MONEY : PromoState.PROMO_WITHOUT_TIGO_MONEY);
            }
        }, e -> { }));
    }

    /** The first method the offer takes that the app may use: mobile money only when it is enabled. */
    @Override
    public PaymentMethod resolvePaymentMethod(List<PaymentMethod> methods) {
        // Walks the methods in the offer's order. BALANCE and LEND are taken at once, and
        // TIGO_MONEY only when AppConfig enables it. For example, [TIGO_MONEY, BALANCE] with
        // mobile money disabled gives BALANCE.
        for (PaymentMethod method : methods) {
            if (method.getType() != PaymentMethod.Type.TIGO_MONEY || AppConfig.isTigoMoneyEnabled()) {
                return method;
            }
        }
        // Reached only when every method is TIGO_MONEY and it is disabled; the first is then
        // returned anyway. A list from getPaymentMethodTypes is never empty.
        return methods.get(0);
    }

    @Override
    public void requestTigoMoneyPurchase(PurchaseRequest request) {
        // The type name TIGO_MONEY goes to the call as text. On success the transaction id is set
        // on the request and the pending purchase is saved before the view gets the page, so a
        // later checkPurchaseState already sees it. On failure the view gets a null URL and the
        // text from message, and nothing is stored.
        disposables.add(dataManager.getMfsAuthorizationUrl(request.getProductId(), request.getCategory(), request.getName(),
                request.getPriceValue(), request.getDurationTime(), PaymentMethod.Type.TIGO_MONEY.name()).subscribe(authorization -> {
            request.setTransactionId(authorization.getTransactionId());
            AppPreferences.getInstance().savePendingPurchase(new PendingPurchase(request, authorization.getTransactionId()));
            view.onPaymentResult(authorization.getUrl(), null);
        }, e -> view.onPaymentResult(null, message(e))));
    }

    @Override
    public void requestPurchase(PurchaseRequest request) {
        // LEND products go through the loan call, which carries the fee. Every other type,
        // subscriptions included, goes through the plain purchase call. Both are mapped to the
        // shop's message so that one subscriber handles either.
        Observable<String> purchase = request.getProductType() == Product.ProductType.LEND
                ? dataManager.purchaseLendProduct(request.getProductId(), request.getPriceValue(), request.getFee(), request.getName())
                        .map(ShopModels.LendLoan::getMessage)
                : dataManager.purchaseProduct(request.getProductId(), request.getCategory(), request.getName(),
                        request.getPriceValue(), request.getDurationTime()).map(ShopModels.Purchase::getMessage);
        // A null message on success becomes the default success text. A failure becomes a FAIL
        // result with the text from message. Both results carry the request so the result screen
        // can name the product.
        disposables.add(purchase.subscribe(
                message -> view.showPurchaseResult(new PurchaseResult(PurchaseResult.Status.SUCCESS,
                        message != null ? message : App.getInstance().getString(R.string.purchase_successful_default_message), request)),
                e -> view.showPurchaseResult(new PurchaseResult(PurchaseResult.Status.FAIL, message(e), request))));
    }

    /** The shop's message, or the default one when the shop did not answer. */
    private static String message(Throwable e) {
        // A network failure and an error without a message both give the default failure text, so
        // the returned text is never null.
        DataManager.ApiException error = DataManager.ApiException.from(e);
        return error.isNetworkError() || error.getMessage() == null
                ? App.getInstance().getString(R.string.purchase_failed_default_message) : error.getMessage();
    }
}

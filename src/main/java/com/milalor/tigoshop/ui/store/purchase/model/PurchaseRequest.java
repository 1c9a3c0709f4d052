/*
 * Carries one offer from a product list or the promotions list to the purchase sheet and its
 * result screen. The two public constructors copy what the offer gives, and the parcel constructor
 * rebuilds the request when it travels between screens. Prices stay doubles and become text on
 * demand: one form for display, a plain one for the shop's calls. getPaymentMethodTypes turns the
 * shop's method names into PaymentMethod rows. The sheet stores the chosen row, and the presenter
 * sets the transaction id once a mobile-money purchase starts.
 */
package com.milalor.tigoshop.ui.store.purchase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.lvi.store.products.Product.ProductType;
import com.milalor.tigoshop.ui.lvi.store.promos.PromoItem;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** What the purchase sheet offers to buy: a product, a lend product or a promotion. */
public class PurchaseRequest implements Parcelable {

    private final String productId;
    private final String name;
    private final String description;
    private final String validity;
    private final String imageUrl;
    private final int iconRes;
    private final String category;
    private final double priceValue;
    private final double fee;
    private final String currency;
    private final String durationTime;
    private final ProductType productType;
    private final String purchaseSource;
    /**
     * Filled with addAll rather than assigned, so this object owns its own list even though the
     * field is final.
     */
    private final ArrayList<String> prerequisites = new ArrayList<>();
    /**
     * Method names as the shop sends them; they are matched to PaymentMethod.Type only when
     * getPaymentMethodTypes is called.
     */
    private final ArrayList<String> paymentMethods = new ArrayList<>();
    private final ArrayList<ProductResource> resources;
    /**
     * The only fields set after construction: transactionId by the presenter and
     * selectedPaymentMethod by the sheet. Only transactionId is written to the parcel.
     */
    private String transactionId;
    private PaymentMethod selectedPaymentMethod;

    public PurchaseRequest(Product product) {
        productId = product.getId();
        name = product.getName();
        description = product.getDescription();
        validity = product.getExpiration();
        imageUrl = product.getImageUrl();
        productType = product.getType();
        category = product.getCategory();
        priceValue = product.getPriceValue();
        fee = product.getFee();
        currency = product.getCurrency();
        durationTime = product.getDurationTime();
        purchaseSource = "product_list";
        prerequisites.addAll(product.getPrerequisites());
        paymentMethods.addAll(product.getPaymentMethods());
        resources = product.getResources();
        // The icon is chosen in this order: SUBSCRIPTION, then LEND, then by category. DATA gets
        // the internet icon and any other category, null included, gets the voice icon.
        if (productType == ProductType.SUBSCRIPTION) {
            iconRes = R.drawable.ic_subscriptions;
        } else if (productType == ProductType.LEND) {
            iconRes = R.drawable.ic_tab_recargas;
        } else {
            iconRes = "DATA".equals(category) ? R.drawable.ic_tab_internet : R.drawable.ic_tab_voice;
        }
    }

    public PurchaseRequest(PromoItem promo) {
        productId = promo.getId();
        name = promo.getTitle();
        description = promo.getDescription();
        // Promotions have no validity, fee or prerequisites, so validity is null, fee is 0 and the
        // prerequisite list stays empty.
        validity = null;
        imageUrl = promo.getImageUrl();
        // A promotion is only ever SUBSCRIPTION or REGULAR, so it never takes the loan path in
        // requestPurchase.
        productType = promo.isSubscription() ? ProductType.SUBSCRIPTION : ProductType.REGULAR;
        category = promo.getCategory();
        priceValue = promo.getPriceValue();
        fee = 0;
        currency = promo.getCurrency();
        durationTime = promo.getDurationTime();
        purchaseSource = "promo_list";
        paymentMethods.addAll(promo.getPaymentMethods());
        resources = promo.getResources();
        // A favorite gets the favorites icon even when it is also a subscription.
        iconRes = promo.isFavorite() ? R.drawable.ic_favorites
                : promo.isSubscription() ? R.drawable.ic_subscriptions : R.drawable.ic_promo;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
     * means changing both methods alike.
     */
    private PurchaseRequest(Parcel in) {
        productId = in.readString();
        name = in.readString();
        description = in.readString();
        validity = in.readString();
        imageUrl = in.readString();
        iconRes = in.readInt();
        category = in.readString();
        priceValue = in.readDouble();
        fee = in.readDouble();
        currency = in.readString();
        durationTime = in.readString();
        // The type travels as its enum name and is rebuilt with valueOf, so a name unknown to
        // ProductType would throw here.
        productType = ProductType.valueOf(in.readString());
        purchaseSource = in.readString();
        transactionId = in.readString();
        // readStringList fills the final lists in place, which is why they are created at
        // declaration and not assigned.
        in.readStringList(prerequisites);
        in.readStringList(paymentMethods);
        resources = in.createTypedArrayList(ProductResource.CREATOR);
    }

    public String getProductId() { return productId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getValidity() { return validity; }
    public String getImageUrl() { return imageUrl; }
    /** The icon shown when there is no image URL. */
    public int getIconRes() { return iconRes; }
    public String getCategory() { return category; }
    /** The price as the sheet shows it. */
    public String getPrice() { return Product.formatPrice(priceValue); }
    /** The price as the shop's purchase calls take it: "5000". */
    public String getPriceValue() { return plain(priceValue); }
    /** The fee a lend product is repaid with, as the loan call takes it. */
    public String getFee() { return plain(fee); }
    public String getCurrency() { return currency; }
    public String getDurationTime() { return durationTime; }
    public ProductType getProductType() { return productType; }
    /** The list the purchase started from: product_list or promo_list. */
    public String getPurchaseSource() { return purchaseSource; }
    /** The kind of offer, as purchases are tracked. */
    public String getOrigin() { return productType.name(); }
    /** The ids of the products to buy before this one. */
    public List<String> getPrerequisites() { return prerequisites; }
    public List<ProductResource> getResources() { return resources; }

    /** The mobile-money transaction started for this purchase, or null. */
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    /** The ways this offer may be paid, in the shop's order; from the balance when it names none. */
    public List<PaymentMethod> getPaymentMethodTypes() {
        // Keeps the shop's order. A name matching no Type is dropped, and a name listed twice
        // gives two rows. For example, ["tigo_money", "card"] gives one TIGO_MONEY row, and a list
        // of only unknown names gives one BALANCE row.
        List<PaymentMethod> methods = new ArrayList<>();
        for (String name : paymentMethods) {
            for (PaymentMethod.Type type : PaymentMethod.Type.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    methods.add(method(type));
                }
            }
        }
        if (methods.isEmpty()) {
            methods.add(method(PaymentMethod.Type.BALANCE));
        }
        return methods;
    }

    /**
     * Every row shows the same full price. Only LEND adds a subtitle with the formatted fee, and
     * the default branch labels any type other than LEND and TIGO_MONEY as balance.
     */
    private PaymentMethod method(PaymentMethod.Type type) {
        App app = App.getInstance();
        switch (type) {
            case LEND:
                return new PaymentMethod(type, app.getString(R.string.payment_method_lend), getPrice(),
                        app.getString(R.string.payment_method_lend_fee, Product.formatPrice(fee)));
            case TIGO_MONEY:
                return new PaymentMethod(type, app.getString(R.string.payment_method_mobile_money), getPrice(), null);
            default:
                return new PaymentMethod(type, app.getString(R.string.payment_method_balance), getPrice(), null);
        }
    }

    public PaymentMethod getSelectedPaymentMethod() { return selectedPaymentMethod; }
    public void setSelectedPaymentMethod(PaymentMethod method) { selectedPaymentMethod = method; }

    /** The payment method chosen, as purchases are tracked. */
    public String getPaymentFlow() {
        // Null until the sheet calls setSelectedPaymentMethod.
        return selectedPaymentMethod == null ? null : selectedPaymentMethod.getType().name();
    }

    /**
     * LEND and SUBSCRIPTION each get their own accept text; REGULAR and any other type use the
     * generic one.
     */
    public String getAcceptButtonText() {
        return App.getInstance().getString(productType == ProductType.LEND ? R.string.purchase_accept_lend_text
                : productType == ProductType.SUBSCRIPTION ? R.string.purchase_accept_subscription_text : R.string.purchase_accept_text);
    }

    /**
     * stripTrailingZeros drops the decimal part of whole prices, and toPlainString avoids the
     * exponent form that stripping can produce. For example, 5000.0 gives 5000 rather than 5E+3,
     * and 12.50 gives 12.5.
     */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // productType is written by name, so it must not be null by the time the request is
        // parcelled.
        dest.writeString(productId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(validity);
        dest.writeString(imageUrl);
        dest.writeInt(iconRes);
        dest.writeString(category);
        dest.writeDouble(priceValue);
        dest.writeDouble(fee);
        dest.writeString(currency);
        dest.writeString(durationTime);
        dest.writeString(productType.name());
        dest.writeString(purchaseSource);
        dest.writeString(transactionId);
        dest.writeStringList(prerequisites);
        dest.writeStringList(paymentMethods);
        // resources is written as a typed list and read back through ProductResource.CREATOR.
        dest.writeTypedList(resources);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this to rebuild requests from intent extras and from inside a PurchaseResult.
     */
    public static final Creator<PurchaseRequest> CREATOR = new Creator<PurchaseRequest>() {
        @Override
        public PurchaseRequest createFromParcel(Parcel in) {
            return new PurchaseRequest(in);
        }

        @Override
        public PurchaseRequest[] newArray(int size) {
            return new PurchaseRequest[size];
        }
    };
}

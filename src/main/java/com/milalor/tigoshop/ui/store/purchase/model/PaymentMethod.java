/*
 * Describes one payment option, fixed once built, as the sheet shows it. Its Type decides which
 * purchase path runs, while the title, price and subtitle are display texts that PurchaseRequest
 * builds.
 */
package com.milalor.tigoshop.ui.store.purchase.model;

/** The way the purchase sheet pays: from the balance, by mobile money, or with a loan. */
public class PaymentMethod {

    /**
     * Names are matched against the shop's payment method names, ignoring case, in
     * PurchaseRequest.getPaymentMethodTypes.
     */
    public enum Type {
        BALANCE, TIGO_MONEY, LEND
    }

    private final Type type;
    private final String title;
    private final String price;
    private final String subtitle;

    public PaymentMethod(Type type, String title, String price, String subtitle) {
        this.type = type;
        this.title = title;
        this.price = price;
        this.subtitle = subtitle;
    }

    public Type getType() { return type; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    /** A line under the title, or null. */
    public String getSubtitle() { return subtitle; }
}

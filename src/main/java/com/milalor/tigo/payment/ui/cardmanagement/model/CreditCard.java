/*
 * A saved card's display fields, built through PaymentCardBuilder. Pairs of builder methods, such
 * as holderName and setCardholderName, or cardType and setSelectedCard, write the same field, so
 * whichever call comes last wins. setLastFour derives the masked number, and setExpiryDate fills
 * the expiration month. Any field never set stays null.
 */
package com.milalor.tigo.payment.ui.cardmanagement.model;

import com.cardentry.library.model.SelectedCard;

/**
 * A saved card as the card lists show it. Built with {@link PaymentCardBuilder}, whose callers name
 * the same fields in two styles.
 */
public class CreditCard {

    private String id;
    private String token;
    private String reference;
    private String maskedNumber;
    private String expirationMonth;
    private String expirationYear;
    private String expirationDate;
    private SelectedCard cardType;
    private String cardBrand;
    private String bankName;
    private String holderName;

    private CreditCard() {
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getReference() {
        return reference;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public SelectedCard getCardType() {
        return cardType;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getBankName() {
        return bankName;
    }

    public String getHolderName() {
        return holderName;
    }

    public static class PaymentCardBuilder {

        /**
         * A single instance is filled in place and handed out by build, so setter calls made after
         * build still change the card that was returned.
         */
        private final CreditCard card = new CreditCard();

        public PaymentCardBuilder id(String id) {
            card.id = id;
            return this;
        }

        public PaymentCardBuilder setToken(String token) {
            card.token = token;
            return this;
        }

        public PaymentCardBuilder reference(String reference) {
            card.reference = reference;
            return this;
        }

        public PaymentCardBuilder maskedNumber(String maskedNumber) {
            card.maskedNumber = maskedNumber;
            return this;
        }

        /** The last four digits, shown masked. */
        public PaymentCardBuilder setLastFour(String lastFour) {
            // For example, "1234" becomes "**** 1234". A null stays null instead of becoming "****
            // null".
            card.maskedNumber = lastFour == null ? null : "**** " + lastFour;
            return this;
        }

        public PaymentCardBuilder expirationMonth(String expirationMonth) {
            card.expirationMonth = expirationMonth;
            return this;
        }

        public PaymentCardBuilder expirationYear(String expirationYear) {
            card.expirationYear = expirationYear;
            return this;
        }

        /**
         * Alias that writes expirationYear.
         */
        public PaymentCardBuilder setExpiryYear(String expiryYear) {
            return expirationYear(expiryYear);
        }

        public PaymentCardBuilder expirationDate(String expirationDate) {
            card.expirationDate = expirationDate;
            return this;
        }

        /** The month part of the expiry, beside {@link #setExpiryYear}. */
        public PaymentCardBuilder setExpiryDate(String expiryDate) {
            // Writes expirationMonth, not expirationDate, so CardListAdapter shows it as the month
            // in the month/year form.
            return expirationMonth(expiryDate);
        }

        public PaymentCardBuilder cardType(SelectedCard cardType) {
            card.cardType = cardType;
            return this;
        }

        /**
         * Alias that writes cardType.
         */
        public PaymentCardBuilder setSelectedCard(SelectedCard selectedCard) {
            return cardType(selectedCard);
        }

        public PaymentCardBuilder cardBrand(String cardBrand) {
            card.cardBrand = cardBrand;
            return this;
        }

        public PaymentCardBuilder bankName(String bankName) {
            card.bankName = bankName;
            return this;
        }

        public PaymentCardBuilder holderName(String holderName) {
            card.holderName = holderName;
            return this;
        }

        /**
         * Alias that writes holderName.
         */
        public PaymentCardBuilder setCardholderName(String cardholderName) {
            return holderName(cardholderName);
        }

        /**
         * Returns the builder's own instance instead of a copy.
         */
        public CreditCard build() {
            return card;
        }
    }
}

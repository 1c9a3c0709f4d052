/*
 * A new card's details, filled through Builder and read through the CardDetails getters. Some
 * values have two getters backed by one field: getHolderName and getName, getSecurityCode and
 * getCvv, getHolderEmail and getEmail, getExpiryMonth and getExpirationMonth, and getExpiryYear
 * and getExpirationYear. Unset strings and the card type stay null.
 */
package com.milalor.tigo.payment.ui.details.model;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.ui.addCard.CardDetailsEditView;

/**
 * A new card's details as the card form edits them. Built with {@link Builder}.
 */
public class PaymentCardDetails implements CardDetailsEditView.CardDetails {

    private String holderName;
    private String holderEmail;
    private SelectedCard cardType;
    private String securityCode;
    /**
     * Both expiry values stay 0 if the builder never sets them.
     */
    private int expiryMonth;
    private int expiryYear;
    private String cardNumber;

    private PaymentCardDetails() {
    }

    public String getHolderName() {
        return holderName;
    }

    public String getHolderEmail() {
        return holderEmail;
    }

    public SelectedCard getCardType() {
        return cardType;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Returns the same field as getHolderName.
     */
    @Override
    public String getName() {
        return holderName;
    }

    @Override
    public int getExpirationMonth() {
        return expiryMonth;
    }

    @Override
    public int getExpirationYear() {
        return expiryYear;
    }

    @Override
    public String getCvv() {
        return securityCode;
    }

    @Override
    public String getEmail() {
        return holderEmail;
    }

    public static class Builder {

        /**
         * One instance is filled in place and returned by build, so setter calls made after build
         * still change it.
         */
        private final PaymentCardDetails details = new PaymentCardDetails();

        public Builder holderName(String holderName) {
            details.holderName = holderName;
            return this;
        }

        public Builder holderEmail(String holderEmail) {
            details.holderEmail = holderEmail;
            return this;
        }

        public Builder cardType(SelectedCard cardType) {
            details.cardType = cardType;
            return this;
        }

        public Builder securityCode(String securityCode) {
            details.securityCode = securityCode;
            return this;
        }

        public Builder expiryMonth(int expiryMonth) {
            details.expiryMonth = expiryMonth;
            return this;
        }

        public Builder expiryYear(int expiryYear) {
            details.expiryYear = expiryYear;
            return this;
        }

        public Builder cardNumber(String cardNumber) {
            details.cardNumber = cardNumber;
            return this;
        }

        /**
         * Returns the builder's own instance instead of a copy.
         */
        public PaymentCardDetails build() {
            return details;
        }
    }
}

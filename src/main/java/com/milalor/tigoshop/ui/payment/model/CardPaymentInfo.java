/*
 * Serializable record of a card top-up's target number and amount, carried inside PaymentModel.
 * The offered amounts are copied into its own list at construction. The chosen amount can be set
 * directly, or picked by its value through setAmount.
 */
package com.milalor.tigoshop.ui.payment.model;

import com.milalor.tigoshop.data.remote.model.ShopModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a card top-up pays for: the number to top up, the chosen amount and the amounts offered.
 */
public class CardPaymentInfo implements Serializable {

    private String phoneNumber;
    private ShopModels.TopUpAmount topUpAmount;
    private final ArrayList<ShopModels.TopUpAmount> amountOptions;

    public CardPaymentInfo(String phoneNumber, ShopModels.TopUpAmount topUpAmount, List<ShopModels.TopUpAmount> amountOptions) {
        this.phoneNumber = phoneNumber;
        this.topUpAmount = topUpAmount;
        // Copying keeps later changes to the caller's list out of the options. A null list becomes
        // empty, and then setAmount can never select anything.
        this.amountOptions = amountOptions == null ? new ArrayList<>() : new ArrayList<>(amountOptions);
    }

    /** With its country code. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public ShopModels.TopUpAmount getTopUpAmount() {
        return topUpAmount;
    }

    public void setTopUpAmount(ShopModels.TopUpAmount topUpAmount) {
        this.topUpAmount = topUpAmount;
    }

    public List<ShopModels.TopUpAmount> getAmountOptions() {
        return amountOptions;
    }

    /** The value the order charges: the chosen amount's, or null. */
    public String getAmount() {
        return topUpAmount == null ? null : topUpAmount.getValue();
    }

    /** Chooses the offered amount of this value; an unknown value changes nothing. */
    public void setAmount(String value) {
        // Assigns on every match, so with two options of equal value the last one wins.
        for (ShopModels.TopUpAmount option : amountOptions) {
            if (option.getValue().equals(value)) {
                topUpAmount = option;
            }
        }
    }
}

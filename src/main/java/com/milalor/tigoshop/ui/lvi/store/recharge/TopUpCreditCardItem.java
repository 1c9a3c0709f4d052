/*
 * Holds the card top-up form's state between binds. The state code and the offered amounts are
 * fixed at construction, while the phone number and the selected amount are set as the user goes.
 * An amount can be chosen as an object, through setSelectedAmount or its alias setTopUpAmount, or
 * by its value text through setAmount, which only picks among the offered amounts.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import com.milalor.tigoshop.data.remote.model.ShopModels.TopUpAmount;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the card top-up form (TopUpWithCreditCardLvi): 0 disabled, 1 the phone step with
 * the amounts offered, 2 retry after the amounts failed to load; the number and amount chosen.
 */
public class TopUpCreditCardItem {

    private final int state;
    private final List<TopUpAmount> amounts;
    private String phoneNumber;
    private TopUpAmount selectedAmount;

    public TopUpCreditCardItem(int state) {
        this(state, new ArrayList<>());
    }

    public TopUpCreditCardItem(int state, List<TopUpAmount> amounts) {
        this.state = state;
        // A null list is replaced by an empty one, so shouldShowAmounts and setAmount never see
        // null.
        this.amounts = amounts == null ? new ArrayList<>() : amounts;
    }

    public int getState() {
        return state;
    }

    /** The number with its country prefix, or null before one is entered. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean shouldShowAmounts() {
        return !amounts.isEmpty();
    }

    public List<TopUpAmount> getAmounts() {
        return amounts;
    }

    /** The amount to preselect, or null. */
    public TopUpAmount getSelectedAmount() {
        return selectedAmount;
    }

    public void setSelectedAmount(TopUpAmount selectedAmount) {
        this.selectedAmount = selectedAmount;
    }

    /** The payment editor's name for setSelectedAmount. */
    public void setTopUpAmount(TopUpAmount topUpAmount) {
        setSelectedAmount(topUpAmount);
    }

    /** The value of the amount to preselect, or null. */
    public String getAmount() {
        return selectedAmount == null ? null : selectedAmount.getValue();
    }

    /** Preselects the offered amount of this value; an unknown value changes nothing. */
    public void setAmount(String value) {
        // Every match is assigned, so if two offered amounts share a value the last one is kept.
        // With no amounts offered, nothing can be selected this way.
        for (TopUpAmount amount : amounts) {
            if (amount.getValue().equals(value)) {
                selectedAmount = amount;
            }
        }
    }
}

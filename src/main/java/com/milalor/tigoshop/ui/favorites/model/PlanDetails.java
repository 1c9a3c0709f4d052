/*
 * Wraps a shop favourite plan and works out what the plan screen shows: rows for the numbers
 * already in the plan, the formatted price, and the text giving active numbers out of slots. The
 * rows are built once in the constructor and are not rebuilt from the plan afterwards.
 */
package com.milalor.tigoshop.ui.favorites.model;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.util.AppConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** A favourite plan as its screen shows it. */
public class PlanDetails {

    private final ShopModels.FavoritePlan plan;
    private final List<FavoriteNumber> activeNumbers = new ArrayList<>();

    public PlanDetails(ShopModels.FavoritePlan plan) {
        this.plan = plan;
        // The rows keep the plan's order and are all ACTIVE.
        for (String msisdn : plan.getNumbers()) {
            FavoriteNumber number = new FavoriteNumber();
            number.setStatus(FavoriteNumber.FavoriteNumberStatus.ACTIVE);
            number.setNumber(msisdn);
            activeNumbers.add(number);
        }
    }

    public String getName() {
        return plan.getName();
    }

    public String getDescription() {
        return plan.getDescription();
    }

    /** The price with its currency ("2000 COP"); empty for a free plan. */
    public String getPrice() {
        // A price of zero or below counts as free.
        if (plan.getPrice() <= 0) {
            return "";
        }
        // "0.##" keeps at most two decimals and drops trailing zeros, so 2000.0 becomes "2000" and
        // 2000.5 becomes "2000.5" before formatAmount runs; a null currency leaves the amount
        // alone.
        String amount = AppConfig.formatAmount(new DecimalFormat("0.##").format(plan.getPrice()));
        return plan.getCurrency() == null ? amount : amount + " " + plan.getCurrency();
    }

    public String getRenewalPeriod() {
        return plan.getRenewalPeriod();
    }

    public String getActiveNumbersText() {
        // The string gets the row count and the slot count, for example 2 and 5.
        return App.getInstance().getString(R.string.favorite_plan_active_numbers, activeNumbers.size(), getSlotCount());
    }

    public List<FavoriteNumber> getActiveNumbers() {
        // This is the live list, not a copy.
        return activeNumbers;
    }

    public int getSlotCount() {
        return plan.getSlots();
    }

    /** The numbers already in the plan: the contact picker shows them starred, not to be picked. */
    public ArrayList<String> getSlotOptions() {
        // A copy, so the picker cannot change the plan's own list.
        return new ArrayList<>(plan.getNumbers());
    }
}

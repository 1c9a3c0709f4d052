/*
 * Pairs each extra way to recharge with its icon and label resources, fixed at compile time; the
 * tab reads them through the getters.
 */
package com.milalor.tigoshop.ui.store.recharge.model;

import com.milalor.tigoshop.co.R;

/** The ways to recharge that the recharge tab lists besides the card form. */
public enum RechargeMethod {
    TIGO_MONEY(R.drawable.ic_tab_recargas, R.string.recharge_method_mobile_money),
    CREDIT_CARD(R.drawable.ic_empty_card_icon, R.string.recharge_method_website);

    private final int iconRes;
    private final int labelRes;

    RechargeMethod(int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}

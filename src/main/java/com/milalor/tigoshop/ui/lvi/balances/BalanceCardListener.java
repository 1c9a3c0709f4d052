/*
 * Base for balance-card click listeners. Subclasses supply onClick and read the link type, which
 * is fixed at construction, from the protected field.
 */
package com.milalor.tigoshop.ui.lvi.balances;

import android.view.View;

import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;

/** What a tap on a balance card opens: the store section of its link type. */
public abstract class BalanceCardListener implements View.OnClickListener {

    protected final AppLinkType appLinkType;

    public BalanceCardListener(AppLinkType appLinkType) {
        this.appLinkType = appLinkType;
    }
}

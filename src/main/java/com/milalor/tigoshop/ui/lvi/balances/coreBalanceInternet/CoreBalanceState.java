/*
 * Immutable state of the core balance card, pairing the shared LoadState with the two display
 * strings.
 */
package com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet;

import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState.LoadState;

/** The main balance and the internet left, as the core card shows them. */
public class CoreBalanceState {

    private final LoadState loadState;
    private final String coreBalance;
    private final String internetAmount;

    public CoreBalanceState(LoadState loadState) {
        // Both strings are null in this form, so readers must check the load state before showing
        // them; only the full constructor sets them.
        this(loadState, null, null);
    }

    public CoreBalanceState(LoadState loadState, String coreBalance, String internetAmount) {
        this.loadState = loadState;
        this.coreBalance = coreBalance;
        this.internetAmount = internetAmount;
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public String getCoreBalance() {
        return coreBalance;
    }

    public String getInternetAmount() {
        return internetAmount;
    }
}

/*
 * Immutable lend-card state built from the shared LoadState and two preformatted strings.
 */
package com.milalor.tigoshop.ui.lvi.balances.lendscore;

import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState.LoadState;

/** The lend card's state: what the user owes for lent balance, and the credit left to borrow. */
public class BalanceModel {

    private final LoadState state;
    private final String totalDebt;
    private final String credit;

    public BalanceModel(LoadState state) {
        // Debt and credit stay null in this form, which only carries a state; their getters then
        // return null.
        this(state, null, null);
    }

    public BalanceModel(LoadState state, String totalDebt, String credit) {
        this.state = state;
        this.totalDebt = totalDebt;
        this.credit = credit;
    }

    public LoadState getState() {
        return state;
    }

    public String getTotalDebt() {
        return totalDebt;
    }

    public String getCredit() {
        return credit;
    }
}

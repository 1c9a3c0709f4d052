/*
 * Immutable state of the internet balance card: a load state plus the package rows, with
 * BalanceItem reused for each row.
 */
package com.milalor.tigoshop.ui.lvi.balances.internetBalance;

import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState.LoadState;
import com.milalor.tigoshop.ui.lvi.balances.BalanceItem;

import java.util.Collections;
import java.util.List;

/** The internet packages that the internet card lists. */
public class InternetBalanceState {

    private final LoadState loadState;
    private final List<BalanceItem> balances;

    public InternetBalanceState(LoadState loadState) {
        // The list defaults to empty rather than null, so hasBalances returns false and
        // getBalances gives an empty list whatever the state.
        this(loadState, Collections.emptyList());
    }

    public InternetBalanceState(LoadState loadState, List<BalanceItem> balances) {
        this.loadState = loadState;
        this.balances = balances;
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public boolean hasBalances() {
        return !balances.isEmpty();
    }

    public List<BalanceItem> getBalances() {
        return balances;
    }
}

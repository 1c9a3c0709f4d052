/*
 * Immutable snapshot of one balance card. Its type picks the heading string, its load state picks
 * what the card shows, and its item list holds the package rows. Header and error text are looked
 * up through the App instance on every call rather than stored.
 */
package com.milalor.tigoshop.ui.lvi.balances;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;

import java.util.Collections;
import java.util.List;

/** What a balance card shows: its packages once loaded, or that they are loading or failed. */
public class BalanceCardState {

    public enum LoadState {
        LOADING, SUCCESS, ERROR, HIDDEN
    }

    /** The kind of balance a card lists, with its heading. */
    public enum BalanceType {
        VOICE(R.string.balance_voice_title), SMS(R.string.balance_sms_title), APPS(R.string.balance_apps_title);

        /**
         * String resource id of the heading, resolved to text in getHeader.
         */
        private final int title;

        BalanceType(int title) {
            this.title = title;
        }
    }

    private final BalanceType type;
    private final LoadState loadState;
    private final List<BalanceItem> items;

    public BalanceCardState(BalanceType type, LoadState loadState) {
        // Defaults to an empty list, so hasItems is false for cards built this way, whatever their
        // load state.
        this(type, loadState, Collections.emptyList());
    }

    public BalanceCardState(BalanceType type, LoadState loadState, List<BalanceItem> items) {
        this.type = type;
        this.loadState = loadState;
        this.items = items;
    }

    public BalanceType getType() {
        return type;
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public String getHeader() {
        return App.getInstance().getString(type.title);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<BalanceItem> getItems() {
        return items;
    }

    public String getErrorMessage() {
        return App.getInstance().getString(R.string.refresh_to_update_text);
    }
}

/*
 * Pairs the load state of the favourite card with its list of plans. The one-argument constructor
 * supplies a new empty list, so getFavorites returns null only if null is passed in.
 */
package com.milalor.tigoshop.ui.lvi.profile.favorite;

import java.util.ArrayList;
import java.util.List;

/** The favourite-number plans card of the profile: loading, failed, or the user's plans. */
public class FavoriteModel {

    public enum FavoriteState {
        LOADING, SUCCESS, ERROR
    }

    private final FavoriteState state;
    private final List<FavoriteItem> favorites;

    public FavoriteModel(FavoriteState state) {
        this(state, new ArrayList<>());
    }

    public FavoriteModel(FavoriteState state, List<FavoriteItem> favorites) {
        this.state = state;
        // Stored without a copy, so later changes the caller makes to the list show here.
        this.favorites = favorites;
    }

    public FavoriteState getState() {
        return state;
    }

    public List<FavoriteItem> getFavorites() {
        return favorites;
    }

    /** The plans have loaded. */
    public boolean isReady() {
        return state == FavoriteState.SUCCESS;
    }
}

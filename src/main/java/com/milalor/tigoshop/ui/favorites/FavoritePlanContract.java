/*
 * Pairs the favourite-plan screen with its presenter. The view registers the presenter and asks it
 * to load a plan and to change its numbers, and the presenter answers through the view's show and
 * on methods.
 */
package com.milalor.tigoshop.ui.favorites;

import com.milalor.tigoshop.ui.favorites.model.FavoriteNumber;
import com.milalor.tigoshop.ui.favorites.model.PlanDetails;
import com.milalor.tigoshop.ui.lvi.favorites.FavoriteNumberLvi;

public interface FavoritePlanContract {

    interface FavoritePlanView {
        void setPresenter(FavoritePlanPresenter presenter);

        void showFatalError();

        void showPlanDetails(PlanDetails details);

        void showPricing(PlanDetails details);

        /**
         * Called when a tracked number's account turns out to be inactive, not after a removal the
         * user asked for.
         */
        void removeNumberFromList(FavoriteNumberLvi item);

        void onNumberRemoved();

        /**
         * The message is null when there was no server answer, and the screen then shows its own
         * text.
         */
        void showRemoveError(String message);

        void onNumberAdded(String number);

        void showAddError(String message);
    }

    interface FavoritePlanPresenter {
        void start();

        void stop();

        void loadPlan(String planId);

        void addNumber(String planId, String number);

        /** Removes the number from the plan that loadPlan loaded. */
        void removeNumber(FavoriteNumber number);

        /** Checks the number's account; a number whose account is no longer active leaves the list. */
        void trackActiveNumber(FavoriteNumberLvi item);
    }
}

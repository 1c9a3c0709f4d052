/*
 * Fetches the favourite plans, picks the one with the given id, and hands it to the view; it also
 * runs the add, remove and account-status calls against the shop. Every subscription goes into one
 * CompositeDisposable, so stop drops all pending answers at once. loadPlan must run before
 * removeNumber, because the removal uses the plan id that loadPlan stored.
 */
package com.milalor.tigoshop.ui.favorites;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.favorites.model.FavoriteNumber;
import com.milalor.tigoshop.ui.favorites.model.PlanDetails;
import com.milalor.tigoshop.ui.lvi.favorites.FavoriteNumberLvi;

import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/** Loads a favourite plan and adds and removes its numbers through the DataManager. */
public class FavoritePlanPresenterImpl implements FavoritePlanContract.FavoritePlanPresenter {

    private final FavoritePlanContract.FavoritePlanView view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until loadPlan runs.
     */
    private String planId;

    public FavoritePlanPresenterImpl(FavoritePlanContract.FavoritePlanView view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /** Drops the answers still on their way: the screen is gone. */
    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadPlan(String planId) {
        this.planId = planId;
        disposables.add(dataManager.getFavoritePlans().subscribe(plans -> {
            for (ShopModels.FavoritePlan plan : plans) {
                // The first plan whose id matches wins; the same details object feeds both the
                // details view and the pricing view.
                if (plan.getId().equals(planId)) {
                    PlanDetails details = new PlanDetails(plan);
                    view.showPlanDetails(details);
                    view.showPricing(details);
                    return;
                }
            }
            // Reached when the list is empty or no id matches, so an unknown plan shows the same
            // fatal error as a failed request.
            view.showFatalError();
        }, e -> {
            Timber.e(e, "Favorite plan %s not loaded", planId);
            view.showFatalError();
        }));
    }

    @Override
    public void addNumber(String planId, String number) {
        // The view gets back the number as it was passed in.
        disposables.add(dataManager.addFavoriteNumber(planId, number).subscribe(
                () -> view.onNumberAdded(number), e -> view.showAddError(message(e))));
    }

    @Override
    public void removeNumber(FavoriteNumber number) {
        disposables.add(dataManager.removeFavoriteNumber(planId, number.getNumber()).subscribe(
                view::onNumberRemoved, e -> view.showRemoveError(message(e))));
    }

    @Override
    public void trackActiveNumber(FavoriteNumberLvi item) {
        disposables.add(dataManager.getTopUpAccountStatus(item.getNumber().getNumber()).subscribe(status -> {
            // An active account leaves the row in place, and a failed status call is only logged.
            if (!status.isActive()) {
                view.removeNumberFromList(item);
            }
        }, e -> Timber.e(e, "No status for %s", item.getNumber().getNumber())));
    }

    /** The server's message; none when there was no answer, so the screen shows its own. */
    private static String message(Throwable e) {
        // A network failure, or any exception that is not an ApiException, yields null; an
        // ApiException from the server yields its message.
        return e instanceof DataManager.ApiException && !((DataManager.ApiException) e).isNetworkError() ? e.getMessage() : null;
    }
}

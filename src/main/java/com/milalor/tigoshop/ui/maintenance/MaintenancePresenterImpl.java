/*
 * Each retry subscribes to the config load and routes the answer to the view. Success opens the
 * splash, a maintenance error keeps the maintenance message, and any other error shows the generic
 * error. All subscriptions share one CompositeDisposable, which onStop clears.
 */
package com.milalor.tigoshop.ui.maintenance;

import com.milalor.tigoshop.data.source.DataManager;

import io.reactivex.disposables.CompositeDisposable;

/** Loads the config again (GET config): the app goes back to the splash once the shop is out of maintenance. */
public class MaintenancePresenterImpl implements MaintenanceContract.MaintenancePresenter {

    private final MaintenanceContract.MaintenanceView view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MaintenancePresenterImpl(MaintenanceContract.MaintenanceView view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        // Registers with the view during construction, so the view has its presenter as soon as
        // this object exists.
        view.setPresenter(this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // clear disposes pending loads but leaves the container usable, so retries after a restart
        // still subscribe.
        disposables.clear();
    }

    @Override
    public void checkMaintenanceModeStatus() {
        disposables.add(dataManager.loadConfig().subscribe(config -> view.openSplash(), e -> {
            if (((DataManager.ApiException) e).isMaintenance()) {
                view.showMaintenanceStillOn();
            } else {
                view.showError();
            }
        }));
    }
}

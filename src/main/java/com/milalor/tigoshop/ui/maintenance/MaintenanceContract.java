/*
 * Pairs the maintenance view with its presenter: the presenter registers itself through
 * setPresenter and answers each retry with one of the view's three outcomes.
 */
package com.milalor.tigoshop.ui.maintenance;

/** The maintenance screen: retry asks the shop whether it is still in maintenance. */
public interface MaintenanceContract {

    interface MaintenanceView {
        void setPresenter(MaintenancePresenter presenter);

        void showMaintenanceStillOn();

        void showError();

        void openSplash();
    }

    interface MaintenancePresenter {
        void onStart();

        void onStop();

        void checkMaintenanceModeStatus();
    }
}

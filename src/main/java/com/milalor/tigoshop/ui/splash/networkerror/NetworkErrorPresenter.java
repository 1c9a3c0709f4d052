/*
 * Decides from one config request whether to leave the no-connection screen or stay on it.
 */
package com.milalor.tigoshop.ui.splash.networkerror;

import com.milalor.tigoshop.data.source.DataManager;

/** Reaches the shop (GET config): any answer from it, even an error, means the app is online again. */
public class NetworkErrorPresenter implements NetworkErrorContract.Presenter {

    private final NetworkErrorContract.View view;
    private final DataManager dataManager;

    public NetworkErrorPresenter(NetworkErrorContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void checkConnection() {
        dataManager.loadConfig().subscribe(config -> view.goToSplash(), e -> {
            // Only a network failure keeps this screen; a maintenance or other server error
            // returns to the splash, just like a success.
            if (((DataManager.ApiException) e).isNetworkError()) {
                view.showNoConnection();
            } else {
                view.goToSplash();
            }
        });
    }
}

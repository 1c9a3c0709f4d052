/*
 * Gathers the start-up steps and the analytics user properties. initialize plants Timber's debug
 * tree once, and the apply and on...Loaded methods record user properties through
 * AnalyticsTracker. The store's logSuccess and logFailure turn a PurchaseRequest into
 * purchase-completed and purchase-failed events.
 */
package com.milalor.tigoshop.util;

import com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet.CoreBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.lendscore.BalanceModel;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;

import timber.log.Timber;

/**
 * What the app sets up as it starts: its logger, and the properties of the device that the
 * analytics events are read against.
 */
public final class AppInitUtils {

    private AppInitUtils() {
    }

    /** Plants the app's logger; the splash calls this on every start, so it acts only once. */
    public static synchronized void initialize() {
        // The tree-count guard makes repeat calls no-ops. Because the method is synchronized, two
        // threads cannot both see zero and plant two trees, which would log every line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    /** For a screen that the app may open without passing the splash first. */
    public static void prepare() {
        // Both prepare and onActivityStarted end in initialize, so any entry point gets the logger
        // without knowing whether the splash ran.
        initialize();
    }

    public static void onActivityStarted() {
        prepare();
    }

    public static void applyDeviceProperties() {
        AnalyticsTracker.setUserProperty("device_id", DeviceInfo.getId());
        AnalyticsTracker.setUserProperty("device", DeviceInfo.getDescription());
    }

    /** The signed-in user's properties that analytics events are read against. */
    public static void applyUserProperties() {
        AnalyticsTracker.setUserProperty("user_id", CurrentUser.getUserId());
        // Before a session or config exists, these record a null user id and an empty country,
        // since the getters they read return those.
        AnalyticsTracker.setUserProperty("country", AccountInfo.getInstance().getRegion());
    }

    public static void onCoreBalanceLoaded(CoreBalanceState state) {
        AnalyticsTracker.setUserProperty("core_balance", state.getCoreBalance());
        AnalyticsTracker.setUserProperty("internet_balance", state.getInternetAmount());
    }

    public static void onLendScoreLoaded(BalanceModel model) {
        AnalyticsTracker.setUserProperty("total_debt", model.getTotalDebt());
        AnalyticsTracker.setUserProperty("credit", model.getCredit());
    }

    // ---- the store's

    /** Records a purchase the shop completed, with what was bought and how it was paid. */
    public static void logSuccess(PurchaseRequest request) {
        AnalyticsTracker.trackPurchaseCompleted(request.getProductId(), request.getName(), request.getCategory(),
                request.getPriceValue(), request.getCurrency(), request.getPaymentFlow());
    }

    /** Records a purchase the shop refused. */
    public static void logFailure(PurchaseRequest request) {
        // Records the same values as logSuccess, plus DeviceInfo.getId() as a seventh value.
        AnalyticsTracker.trackPurchaseFailed(request.getProductId(), request.getName(), request.getCategory(),
                request.getPriceValue(), request.getCurrency(), request.getPaymentFlow(), DeviceInfo.getId());
    }
}

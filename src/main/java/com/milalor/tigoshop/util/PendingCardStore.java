/*
 * Holds one PaymentDetails in static fields guarded by the class lock, tagged with the App
 * instance that was current at save time. get returns the card only while App.getInstance() is
 * still that instance, so a card saved under another Application instance reads as null. clear
 * drops the card but keeps the tag.
 */
package com.milalor.tigoshop.util;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;

/**
 * Keeps, in memory, the new card of a paid order that the user chose to save, until the profile
 * saves it with the device fingerprint. One pending card per Application.
 */
public final class PendingCardStore {

    private static App app;
    private static PaymentDetails pending;

    private PendingCardStore() {
    }

    public static synchronized void savePaymentDetails(PaymentDetails details) {
        app = App.getInstance();
        pending = details;
    }

    /** The card waiting to be saved, or null. */
    public static synchronized PaymentDetails get() {
        return app == App.getInstance() ? pending : null;
    }

    public static synchronized void clear() {
        pending = null;
    }
}

/*
 * Records analytics calls as in-memory events instead of sending them. Every public tracking
 * method forwards its own name and arguments to record, which appends an Event to one static list.
 * The varargs methods store their arguments exactly as passed, and the no-argument methods store
 * an empty value list. All access to the list goes through static synchronized methods, so the
 * class object is the lock, and readers take snapshots through getEvents until clear empties the
 * list.
 */
package com.milalor.tigoshop.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's analytics. No analytics service is called: each event is kept in memory, in order,
 * under the name of the method that tracked it, with the values it was given, so the app's
 * behaviour can be observed (see {@link #getEvents()}).
 */
public final class AnalyticsTracker {

    /** How a refresh was started: by pulling the list or by tapping its refresh control. */
    public enum Tab {PULL, TAB}

    /** One tracked event: the tracking method's name and the values passed to it. */
    public static final class Event {
        /**
         * This is the tracking method's name, such as trackPurchaseCompleted, not a separate event
         * id.
         */
        public final String name;
        /**
         * A read-only view: trying to add or set values throws UnsupportedOperationException.
         */
        public final List<Object> values;

        Event(String name, Object[] values) {
            this.name = name;
            // Arrays.asList wraps the varargs array without copying it, and unmodifiableList
            // blocks writes through this field.
            this.values = Collections.unmodifiableList(Arrays.asList(values));
        }

        @Override
        public String toString() {
            // Relies on List.toString, so trackRefresh called with Tab.PULL prints as
            // trackRefresh[PULL] and a no-argument event prints as trackLoginClick[].
            return name + values;
        }
    }

    /**
     * Shared by all callers for the life of the process, and it grows with every tracked call
     * until clear() runs. The static synchronized methods below guard it with the class lock.
     */
    private static final List<Event> events = new ArrayList<>();

    private AnalyticsTracker() {
    }

    /**
     * A public method's varargs array arrives here as the same array, not wrapped in another, so
     * Event.values lists the caller's original arguments.
     */
    private static synchronized void record(String name, Object... values) {
        events.add(new Event(name, values));
    }

    /** The events tracked so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        // Returns a copy, so callers can iterate it while other threads keep recording, without a
        // ConcurrentModificationException. The Event objects themselves are shared, not copied.
        return new ArrayList<>(events);
    }

    /**
     * Drops every stored event, so later calls to getEvents return only what was tracked after
     * this.
     */
    public static synchronized void clear() {
        events.clear();
    }

    /**
     * Every public method below records under its own name, so renaming a method changes the name
     * stored in its events.
     */
    public static void setScreenName(Object... values) {
        record("setScreenName", values);
    }

    public static void setUserEmail(Object... values) {
        record("setUserEmail", values);
    }

    public static void setUserProperty(Object... values) {
        // AppInitUtils calls this with a key and then its value, so ("country", "CO") is stored as
        // setUserProperty[country, CO].
        record("setUserProperty", values);
    }

    public static void trackScreen(Object... values) {
        record("trackScreen", values);
    }

    public static void trackScreenView(Object... values) {
        record("trackScreenView", values);
    }

    public static void trackScroll(Object... values) {
        record("trackScroll", values);
    }

    public static void trackEvent(Object... values) {
        // trackEvent and track store generic names, so the values passed are all that tells their
        // events apart.
        record("trackEvent", values);
    }

    public static void track(Object... values) {
        record("track", values);
    }

    public static void trackLogin(Object... values) {
        record("trackLogin", values);
    }

    public static void trackError(Object... values) {
        record("trackError", values);
    }

    public static void trackDeepLink(Object... values) {
        record("trackDeepLink", values);
    }

    public static void trackPushEvent(Object... values) {
        record("trackPushEvent", values);
    }

    /**
     * Takes whatever values the caller passes; a Tab value given here prints by its constant name,
     * such as PULL.
     */
    public static void trackRefresh(Object... values) {
        record("trackRefresh", values);
    }

    public static void trackButtonClick(Object... values) {
        record("trackButtonClick", values);
    }

    public static void trackLinkOpened(Object... values) {
        record("trackLinkOpened", values);
    }

    public static void trackRetry(Object... values) {
        record("trackRetry", values);
    }

    public static void trackChartSelection(Object... values) {
        record("trackChartSelection", values);
    }

    public static void trackUsageDetails(Object... values) {
        record("trackUsageDetails", values);
    }

    public static void trackSubscriptionState(Object... values) {
        record("trackSubscriptionState", values);
    }

    public static void trackSubscriptionCancel(Object... values) {
        record("trackSubscriptionCancel", values);
    }

    public static void trackContactSelected(Object... values) {
        record("trackContactSelected", values);
    }

    public static void trackPermissionRequested(Object... values) {
        record("trackPermissionRequested", values);
    }

    public static void trackPermissionGranted(Object... values) {
        record("trackPermissionGranted", values);
    }

    public static void trackPermissionDenied(Object... values) {
        record("trackPermissionDenied", values);
    }

    public static void trackSavedCardCount(Object... values) {
        record("trackSavedCardCount", values);
    }

    public static void trackCardSaveSuccess(Object... values) {
        record("trackCardSaveSuccess", values);
    }

    public static void trackCardSaveFailure(Object... values) {
        record("trackCardSaveFailure", values);
    }

    public static void trackProductList(Object... values) {
        record("trackProductList", values);
    }

    public static void trackBalance(Object... values) {
        record("trackBalance", values);
    }

    public static void trackBannerClick(Object... values) {
        record("trackBannerClick", values);
    }

    public static void trackBannerSelected(Object... values) {
        record("trackBannerSelected", values);
    }

    public static void trackProductSelected(Object... values) {
        record("trackProductSelected", values);
    }

    public static void trackPurchaseAction(Object... values) {
        record("trackPurchaseAction", values);
    }

    public static void trackPurchaseDialogShown(Object... values) {
        record("trackPurchaseDialogShown", values);
    }

    public static void trackPurchaseDetailsExpanded(Object... values) {
        record("trackPurchaseDetailsExpanded", values);
    }

    public static void trackPurchaseCancelled(Object... values) {
        record("trackPurchaseCancelled", values);
    }

    public static void trackPurchaseAccepted(Object... values) {
        record("trackPurchaseAccepted", values);
    }

    /**
     * AppInitUtils.logFailure passes the same six values as a completed purchase, plus the device
     * id as a seventh.
     */
    public static void trackPurchaseFailed(Object... values) {
        record("trackPurchaseFailed", values);
    }

    /**
     * AppInitUtils.logSuccess passes six values: product id, name, category, price value, currency
     * and payment flow.
     */
    public static void trackPurchaseCompleted(Object... values) {
        record("trackPurchaseCompleted", values);
    }

    public static void trackPaymentMethod(Object... values) {
        record("trackPaymentMethod", values);
    }

    public static void trackTigoMoneyUrl(Object... values) {
        record("trackTigoMoneyUrl", values);
    }

    public static void trackAmountSelected(Object... values) {
        record("trackAmountSelected", values);
    }

    public static void trackCardSelection(Object... values) {
        record("trackCardSelection", values);
    }

    public static void trackCardPayment(Object... values) {
        record("trackCardPayment", values);
    }

    public static void trackCardAdded(Object... values) {
        record("trackCardAdded", values);
    }

    public static void trackCardAddError(Object... values) {
        record("trackCardAddError", values);
    }

    public static void trackAddCard(Object... values) {
        record("trackAddCard", values);
    }

    public static void trackCardSaved(Object... values) {
        record("trackCardSaved", values);
    }

    public static void trackCardClose(Object... values) {
        record("trackCardClose", values);
    }

    /**
     * trackCardSelected and trackCardSelection store different names, even when called with the
     * same values.
     */
    public static void trackCardSelected(Object... values) {
        record("trackCardSelected", values);
    }

    public static void trackCardDeselected(Object... values) {
        record("trackCardDeselected", values);
    }

    /**
     * From here on, the methods take no arguments and record an empty value list, so the stored
     * name alone identifies the action.
     */
    public static void trackLoginClick() {
        record("trackLoginClick");
    }

    public static void trackDataCardClick() {
        record("trackDataCardClick");
    }

    public static void trackVoiceCardClick() {
        record("trackVoiceCardClick");
    }

    public static void trackSmsCardClick() {
        record("trackSmsCardClick");
    }

    public static void trackTutorialShown() {
        record("trackTutorialShown");
    }

    public static void trackTutorialDismissed() {
        record("trackTutorialDismissed");
    }

    public static void trackHelpClick() {
        record("trackHelpClick");
    }

    public static void trackStoreClick() {
        record("trackStoreClick");
    }

    public static void trackStoreOpen() {
        record("trackStoreOpen");
    }

    public static void trackFaqClick() {
        record("trackFaqClick");
    }

    public static void trackChatClick() {
        record("trackChatClick");
    }

    public static void trackContactUsClick() {
        record("trackContactUsClick");
    }

    public static void trackUpdateAppShown() {
        record("trackUpdateAppShown");
    }

    public static void trackAppExpiredShown() {
        record("trackAppExpiredShown");
    }

    public static void trackUpdateButtonClick() {
        record("trackUpdateButtonClick");
    }

    public static void trackActiveNumbersShown() {
        record("trackActiveNumbersShown");
    }

    public static void trackContactPickerOpened() {
        record("trackContactPickerOpened");
    }

    public static void trackRemoveNumber() {
        record("trackRemoveNumber");
    }

    public static void trackRemoveNumberError() {
        record("trackRemoveNumberError");
    }

    public static void trackAddNumber() {
        record("trackAddNumber");
    }

    public static void trackAddNumberError() {
        record("trackAddNumberError");
    }

    public static void trackAbandoned() {
        record("trackAbandoned");
    }

    public static void trackTimedOut() {
        record("trackTimedOut");
    }

    public static void trackPaymentRedirect() {
        record("trackPaymentRedirect");
    }

    public static void trackOrderDetailsClicked() {
        record("trackOrderDetailsClicked");
    }

    public static void trackScreenshotClicked() {
        record("trackScreenshotClicked");
    }

    public static void trackRechargeClick() {
        record("trackRechargeClick");
    }

    /**
     * Records only its name, like the other no-argument methods; two calls in a row produce two
     * separate events, since nothing is deduplicated.
     */
    public static void trackInternetUsageClick() {
        record("trackInternetUsageClick");
    }
}

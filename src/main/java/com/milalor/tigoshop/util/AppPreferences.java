/*
 * Wraps the app's private SharedPreferences file with typed getters and setters, created lazily
 * for each Application instance. Most writes use apply, which updates memory at once and writes to
 * disk in the background; only the endpoint is written with commit. Lists of numbers are stored as
 * one comma-joined string, and a pending purchase as Gson JSON.
 */
package com.milalor.tigoshop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.milalor.tigoshop.ApiConfig;
import com.google.gson.Gson;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.ui.store.purchase.model.PendingPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's stored preferences: the chosen endpoint, the sign-in values that AuthUtils and
 * DataManager keep, and the screens' small settings.
 */
public class AppPreferences {

    private static final String RECENT_NUMBERS = "recent_numbers";
    private static final String LAST_TOP_UP = "last_top_up";
    private static AppPreferences instance;

    private final App app;
    private final SharedPreferences prefs;

    private AppPreferences(App app) {
        this.app = app;
        prefs = app.getSharedPreferences("shop_prefs", Context.MODE_PRIVATE);
    }

    /** One store per Application. */
    public static synchronized AppPreferences getInstance() {
        // Compared by identity, so when App.getInstance() returns a different Application object,
        // the store is rebuilt on it instead of holding the old one.
        if (instance == null || instance.app != App.getInstance()) {
            instance = new AppPreferences(App.getInstance());
        }
        return instance;
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    /** Stores value under key; null removes it. */
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public ApiConfig.ApiEndpoint getEndpoint() {
        // Defaults to PRODUCTION when nothing is stored. A stored name that no longer matches an
        // ApiEndpoint constant makes valueOf throw IllegalArgumentException.
        return ApiConfig.ApiEndpoint.valueOf(prefs.getString("endpoint", ApiConfig.ApiEndpoint.PRODUCTION.name()));
    }

    public void save(ApiConfig.ApiEndpoint endpoint) {
        // Written at once: the app restarts right after.
        prefs.edit().putString("endpoint", endpoint.name()).commit();
    }

    public void setAuthFromWebView(boolean useWebAuth) {
        prefs.edit().putBoolean("use_web_auth", useWebAuth).apply();
    }

    public boolean isUseWebAuth() {
        return prefs.getBoolean("use_web_auth", false);
    }

    public boolean isTutorialShown() {
        return prefs.getBoolean("tutorial_shown", false);
    }

    public void setTutorialShown() {
        prefs.edit().putBoolean("tutorial_shown", true).apply();
    }

    public void setUpdateAppShownTime(long time) {
        prefs.edit().putLong("update_app_shown_time", time).apply();
    }

    /** The numbers last added to a favourite plan, oldest first. */
    public List<String> getRecentNumbers() {
        String numbers = prefs.getString(RECENT_NUMBERS, "");
        // Splits on commas: "a,b" gives [a, b], and an empty preference gives an empty list. Each
        // call returns a new mutable list, and a number containing a comma would come back as two.
        return numbers.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(numbers.split(",")));
    }

    public List<String> getFavoriteNumbers() {
        return getRecentNumbers();
    }

    public void saveRecentNumbers(List<String> numbers) {
        // Joins the list with commas in list order, which is the format getRecentNumbers splits
        // again; an empty list is stored as an empty string.
        prefs.edit().putString(RECENT_NUMBERS, TextUtils.join(",", numbers)).apply();
    }

    /** The value of the last card top-up. */
    public void saveLastTopUpValue(String value) {
        prefs.edit().putString(LAST_TOP_UP, value).apply();
    }

    public String getSelectedCardId() {
        return prefs.getString(LAST_TOP_UP, null);
    }

    // ---- the store's

    /** The mobile-money purchase waiting for its final status, or null. */
    public PendingPurchase getPendingPurchase() {
        // Gson returns null for the missing preference, which gives the documented null.
        return new Gson().fromJson(prefs.getString("pending_purchase", null), PendingPurchase.class);
    }

    /** Keeps the purchase; null forgets it. */
    public void savePendingPurchase(PendingPurchase purchase) {
        put("pending_purchase", purchase == null ? null : new Gson().toJson(purchase));
    }
}

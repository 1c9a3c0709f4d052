/*
 * Holds location-quality limits that Gson binds from JSON, and hands them out only to apps whose
 * package name appears in appIds. Each getter first checks its field for null, then calls
 * allowForAppId with the caller's Context. If either check fails, it returns the literal the field
 * starts with, so an unlisted app always sees 100, 500, 10000, 60000 and "SC_MAIN" whatever the
 * JSON says.
 */
package com.bradania.android.sdk.Models.Config;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationHelper {

    @SerializedName("minValidAccuracy")
    @Expose
    private Integer minValidAccuracy = 100; // metres

    @SerializedName("maxValidAccuracy")
    @Expose
    private Integer maxValidAccuracy = 500; // metres

    @SerializedName("maxValidTimeMs")
    @Expose
    private Integer maxValidTimeMs = 60000; // millisecond

    @SerializedName("locationTimeout")
    @Expose
    private Integer locationTimeout = 10000; // millisecond

    @SerializedName("type")
    @Expose
    private String type = "SC_MAIN";

    /**
     * A null or empty list allows no app, so every getter returns its fallback.
     */
    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Compares each non-null entry with the application package name by exact, case-sensitive
     * content; e.g. ["com.x"] allows "com.x" but not "com.x.debug".
     */
    private boolean allowForAppId(Context context) {
        if (getAppIds() != null && !getAppIds().isEmpty()) {
            String currentApp = context.getApplicationContext().getPackageName();
            for (String app : getAppIds()) {
                if (app != null && app.contentEquals(currentApp)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With appIds ["com.x"] and minValidAccuracy 50 from JSON, app com.x gets 50 and any other app
     * gets 100.
     */
    public int getMinAccuracy(Context context) {
        return (minValidAccuracy == null || !allowForAppId(context)) ? 100 : minValidAccuracy;
    }
    public int getMaxAccuracy(Context context) { return (maxValidAccuracy == null || !allowForAppId(context)) ? 500 : maxValidAccuracy;
    }
    public Integer getLocationTimeout(Context context) {
        return (locationTimeout == null || !allowForAppId(context)) ? 10000 : locationTimeout;
    }
    public Integer getMaxValidTimeMs(Context context) {
        return (maxValidTimeMs == null || !allowForAppId(context)) ? 60000 : maxValidTimeMs;
    }

    public String getType(Context context) {
        return (type == null || !allowForAppId(context)) ? "SC_MAIN" : type;
    }

    @Override
    public String toString() {
        return "LocationHelper{" +
                "minValidAccuracy=" + minValidAccuracy +
                ", maxValidTimeMs=" + maxValidTimeMs +
                ", type='" + type + '\'' +
                '}';
    }
}

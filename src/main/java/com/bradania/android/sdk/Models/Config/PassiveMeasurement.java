/*
 * Holds passive-measurement limits parsed by Gson and resolves them for the calling app. Getters
 * that consult appSettings walk that list in order and return the value from the first entry that
 * accepts the Context and has the field set. Failing that, like the remaining getters, they use
 * the top-level field only when this object's appIds lists the package name, and otherwise a
 * literal. The public fields have no getter and are not filtered by app.
 */
package com.bradania.android.sdk.Models.Config;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassiveMeasurement {

    @SerializedName("maxValidLocationTime")
    @Expose
    private Integer maxValidLocationTime = 30; // second

    @SerializedName("maxWorkerSessionTime")
    @Expose
    private Integer maxWorkerSessionTime = 540; // second

    @SerializedName("maxSendLimitMB")
    @Expose
    public Integer maxSendLimitMB = 100;

    @SerializedName("isEnablePingModule")
    @Expose
    public Boolean isEnablePingModule = false;

    @SerializedName("isEnableActiveIndoorOutdoorDetection")
    @Expose
    public Boolean isEnableActiveIndoorOutdoorDetection = false;

    @SerializedName("MLUsageFrequency")
    @Expose
    public Double MLUsageFrequency = 1.0;

    @SerializedName("pingHost")
    @Expose
    public String pingHost = null;

    @SerializedName("pingTimeout")
    @Expose
    public Long pingTimeout = 0L;

    @SerializedName("pingCount")
    @Expose
    public Integer pingCount = 0;

    /**
     * Copies maxWorkerSessionTime's starting value, so it is 540 unless the JSON sets it; a JSON
     * value for maxWorkerSessionTime does not change it.
     */
    @SerializedName("maxWorkerSessionTimeInCharging")
    @Expose
    private Integer maxWorkerSessionTimeInCharging = maxWorkerSessionTime;

    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    /**
     * Starts at maxValidLocationTime's initial value of 30, and the non-active limit below copies
     * it, so both are 30 when absent from JSON, matching the getters' fallback.
     */
    @SerializedName("throughputPercentLimitForActiveTests")
    @Expose
    private Integer throughputPercentLimitForActiveTests = maxValidLocationTime;

    @SerializedName("throughputPercentLimitForNonActiveTests")
    @Expose
    private Integer throughputPercentLimitForNonActiveTests = throughputPercentLimitForActiveTests;

    @SerializedName("sendThroughputDetailResults")
    @Expose
    private Integer sendThroughputDetailResults = 1;

    @SerializedName("expectedCollectionTimeSec")
    @Expose
    private Integer expectedCollectionTimeSec = null;

    @SerializedName("maxCollectionTimeSec")
    @Expose
    private Integer maxCollectionTimeSec = null;

    /**
     * Per-app overrides in which order matters: the first matching entry with a non-null value
     * wins, even when a later entry also matches.
     */
    @SerializedName("appSettings")
    @Expose
    private List<AppSettings> appSettings = null;

    /**
     * Has no top-level fallback and returns null when appSettings is null or no entry matches; a
     * matching interval of 5 yields 5000L.
     */
    public Long getActiveLocationTime(Context context) {
        if (appSettings != null) {
            for (AppSettings as : appSettings) {
                if (as.allowForAppId(context) && as.fusedLocationRequestInterval != null) {
                    return 1000L * as.fusedLocationRequestInterval;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the int getters, it returns null rather than a literal when there is neither an
     * override nor an allowed top-level value.
     */
    public Integer getExpectedCollectionTimeSec(Context context) {
        if (appSettings != null) {
            for (AppSettings as : appSettings) {
                if (as.allowForAppId(context) && as.expectedCollectionTimeSec != null) {
                    return as.expectedCollectionTimeSec;
                }
            }
        }
        return (expectedCollectionTimeSec == null || !allowForAppId(context)) ? null : expectedCollectionTimeSec;
    }

    public Integer getMaxCollectionTimeSec(Context context) {
        if (appSettings != null) {
            for (AppSettings as : appSettings) {
                if (as.allowForAppId(context) && as.maxCollectionTimeSec != null) {
                    return as.maxCollectionTimeSec;
                }
            }
        }
        return (maxCollectionTimeSec == null || !allowForAppId(context)) ? null : maxCollectionTimeSec;
    }

    /**
     * An entry allowing the app with a value of 20 gives 20. With no such entry, this app listed
     * in appIds and the field at 45, it gives 45; otherwise it gives 30.
     */
    public int getMaxValidLocationTime(Context context) {
        if (appSettings != null) {
            for (AppSettings as : appSettings) {
                if (as.allowForAppId(context) && as.maxValidLocationTime != null) {
                    return as.maxValidLocationTime;
                }
            }
        }
        return (maxValidLocationTime == null || !allowForAppId(context)) ? 30 : maxValidLocationTime;
    }

    public Integer getMaxWorkerSessionTime(Context context) {
        if (appSettings != null) {
            for (AppSettings as : appSettings) {
                if (as.allowForAppId(context) && as.maxWorkerSessionTime != null) {
                    return as.maxWorkerSessionTime;
                }
            }
        }
        return (maxWorkerSessionTime == null || !allowForAppId(context)) ? 540 : maxWorkerSessionTime;
    }

    /**
     * Ignores appSettings; only the top-level field and appIds decide, with 540 as the fallback.
     */
    public int getMaxWorkerSessionTimeInCharging(Context context) {
        return (maxWorkerSessionTimeInCharging == null || !allowForAppId(context)) ? 540 : maxWorkerSessionTimeInCharging;
    }
    public int getThroughputPercentLimitForNonActiveTests(Context context) {
        return (throughputPercentLimitForNonActiveTests == null || !allowForAppId(context)) ? 30 : throughputPercentLimitForNonActiveTests;
    }
    public int getThroughputPercentLimitForActiveTests(Context context) {
        return (throughputPercentLimitForActiveTests == null || !allowForAppId(context)) ? 30 : throughputPercentLimitForActiveTests;
    }
    public int getSendThroughputDetailResults(Context context) {
        return (sendThroughputDetailResults == null || !allowForAppId(context)) ? 1 : sendThroughputDetailResults;
    }
    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Returns false for a null or empty appIds, so listing no apps withholds every top-level value
     * from all callers.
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
}

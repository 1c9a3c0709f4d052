/*
 * Gson-mapped per-app section of the settings tree: three lists of application ids, per-app wakeup
 * entries and a country list for optional location. Each package lookup scans its list in order
 * and matches names exactly and case-sensitively, skipping null entries. The country check is the
 * one case-insensitive comparison, and the only one that lets everything through when its list is
 * missing. Config calls the two location checks.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class General {

    @SerializedName("alarmWakeupIntervalPerApp")
    @Expose
    private List<AlarmWakeupIntervalPerApp> alarmWakeupIntervalPerApp = null;

    @SerializedName("configDisabledPerApp")
    @Expose
    private List<String> configDisabledPerApp = null;

    @SerializedName("passiveDisabledPerApp")
    @Expose
    private List<String> passiveDisabledPerApp = null;

    @SerializedName("optionalLocationPerApp")
    @Expose
    private List<String> optionalLocationPerApp = null;

    @SerializedName("optionalLocationCountries")
    @Expose
    private List<String> optionalLocationCountries = null;

    /**
     * A null or empty list makes location optional for no app.
     */
    public boolean isLocationOptional(String packageName) {

        if (optionalLocationPerApp != null && !optionalLocationPerApp.isEmpty()) {
            for (String appId : optionalLocationPerApp) {
                if (appId != null && packageName.contentEquals(appId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The match ignores case, so "de" matches "DE". A null or empty list allows every country,
     * while a non-empty list allows only those listed, and countryCode must then be non-null.
     */
    public boolean isLocationOptionalCountryAllowed(String countryCode) {

        if (optionalLocationCountries != null && !optionalLocationCountries.isEmpty()) {
            for (String country : optionalLocationCountries) {
                if (countryCode.equalsIgnoreCase(country)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * True only when packageName appears in configDisabledPerApp; a null or empty list disables
     * nothing.
     */
    public boolean isConfigDisabled(String packageName) {

        if (configDisabledPerApp != null && !configDisabledPerApp.isEmpty()) {
            for (String appId : configDisabledPerApp) {
                if (appId != null && packageName.contentEquals(appId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isConfigDisabled, applied to passiveDisabledPerApp.
     */
    public boolean isPassiveDisabled(String packageName) {

        if (passiveDisabledPerApp != null && !passiveDisabledPerApp.isEmpty()) {
            for (String appId : passiveDisabledPerApp) {
                if (appId != null && packageName.contentEquals(appId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first matching entry, so a duplicated appId resolves to its earliest entry; null
     * when nothing matches.
     */
    public AlarmWakeupIntervalPerApp getPackageAlarmWakeupInterval(String packageName) {

        if (alarmWakeupIntervalPerApp != null && !alarmWakeupIntervalPerApp.isEmpty()) {
            for (AlarmWakeupIntervalPerApp alarm : alarmWakeupIntervalPerApp) {
                if (alarm != null && alarm.getAppId() != null && packageName.contentEquals(alarm.getAppId())) {
                    return alarm;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the wakeup entries.
        return "General{" +
                "alarmWakeupIntervalPerApp=" + alarmWakeupIntervalPerApp +
                '}';
    }
}

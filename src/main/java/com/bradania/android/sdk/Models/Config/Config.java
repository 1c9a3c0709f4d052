/*
 * Root of the Gson-mapped configuration: version and timing values, mobile data limits, job and
 * launch-job lists, and a Settings tree. Its lookups resolve entries for the running app.
 * getLaunchJob matches the context's package name against each LaunchJob's appIds, and
 * getServersUrl asks GetServers for a URL gated on the app id. The two location helpers delegate
 * to Settings' General section. Each lookup falls back to a fixed answer when a level of the tree
 * is missing.
 */
package com.bradania.android.sdk.Models.Config;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.settings.AppSettings;

import java.util.List;

public class Config {

    @SerializedName("version")
    @Expose
    private long version;
    @SerializedName("lastModified")
    @Expose
    private long lastModified;
    @SerializedName("checkInterval")
    @Expose
    private long checkInterval;
    @SerializedName("maxMobileMB")
    @Expose
    private long maxMobileMB;
    /**
     * Config has a no-argument constructor, so Gson runs these initializers and an absent key
     * keeps the default shown.
     */
    @SerializedName("sendAdID")
    @Expose
    private boolean sendAdID = false;
    @SerializedName("jobs")
    @Expose
    private List<Job> jobs = null;
    @SerializedName("launchJobs")
    @Expose
    public List<LaunchJob> launchJobs = null;
    @SerializedName("settings")
    @Expose
    private Settings settings = null;
    @SerializedName("maxMobileMBPerApp")
    @Expose
    private List<MaxMobileMBPerApp> maxMobileMBPerApp = null;
    @Expose
    @SerializedName("disabledGDPRApps")
    public List<String> disabledGDPRApps = null;
    /**
     * These boxed limits are null when absent, which keeps "not set" apart from 0; no method here
     * reads them.
     */
    @SerializedName("smTrafficMb")
    @Expose
    public Long smTrafficMb;
    @Expose
    @SerializedName("minBatteryPercent")
    public Integer minBatteryPercent;
    @Expose
    @SerializedName("nonAppIspMb")
    public Long nonAppIspMb;

    @Expose
    @SerializedName("sendSignalStrengthDetails")
    public boolean sendSignalStrengthDetails = false;

    public Config() {
    }

    /**
     * Fills only the listed fields; launchJobs, maxMobileMBPerApp and the public fields keep their
     * defaults.
     */
    public Config(long version, long lastModified, long checkInterval, boolean sendAdID, long maxMobileMB, List<Job> jobs, Settings settings) {
        this.version = version;
        this.lastModified = lastModified;
        this.checkInterval = checkInterval;
        this.maxMobileMB = maxMobileMB;
        this.sendAdID = sendAdID;
        this.jobs = jobs;
        this.settings = settings;
    }

    /**
     * Scans jobs in list order, and each job's appIds in order, returning the first job that names
     * this package exactly or, in a free build, carries the "<FREE>" entry. For example, in a free
     * build with A{appIds:["<FREE>"]} followed by B{appIds:[pkg]}, A is returned because it is
     * reached first. Returns null when nothing matches or launchJobs is null.
     */
    public LaunchJob getLaunchJob(Context context) {
        String packageName = context.getPackageName();

        if(launchJobs != null) {
            for (LaunchJob job : launchJobs) {
                for (String appId : job.appIds) {
                    if (appId != null && appId.contentEquals(packageName)) {
                        return job;
                    } else if (AppSettings.isFreeVersion() && "<FREE>".equals(appId)) {
                        return job;
                    }
                }
            }
        }
        return null;
    }

    public boolean isLocationOptional(String packageName) {

        if (getSettings() != null && getSettings().getGeneral() != null) {
            // Missing settings or a missing general section gives false, so location stays
            // required.
            return getSettings().getGeneral().isLocationOptional(packageName);
        }
        return false;
    }

    public boolean isOptionalLocationAllowedByCountry(String countryCode) {

        if (getSettings() != null && getSettings().getGeneral() != null) {
            // Defaults to true, matching General's rule that an absent country list allows every
            // country.
            return getSettings().getGeneral().isLocationOptionalCountryAllowed(countryCode);
        }
        return true;
    }


    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public void setCheckInterval(long checkInterval) {
        this.checkInterval = checkInterval;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    public long getMaxMobileMB() {
        return maxMobileMB;
    }

    public void setMaxMobileMB(long maxMobileMB) {
        this.maxMobileMB = maxMobileMB;
    }

    public boolean isSendAdID() {
        return sendAdID;
    }

    public void setSendAdID(boolean sendAdID) {
        this.sendAdID = sendAdID;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getServersUrl(Context context) {
        // getUrl is called twice, and both calls apply the same app-id gate; null comes back when
        // settings, GetServers or a matching app id is missing.
        if (settings != null && settings.getGetServers() != null && settings.getGetServers().getUrl(context) != null) {
            return settings.getGetServers().getUrl(context);
        } else {
            return null;
        }
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public List<MaxMobileMBPerApp> getMaxMobileMBPerApp() {
        return maxMobileMBPerApp;
    }

    public void setMaxMobileMBPerApp(List<MaxMobileMBPerApp> maxMobileMBPerApp) {
        this.maxMobileMBPerApp = maxMobileMBPerApp;
    }

    @Override
    public String toString() {
        // Leaves out launchJobs and every public field.
        return "Config{" +
                "version=" + version +
                ", lastModified=" + lastModified +
                ", checkInterval=" + checkInterval +
                ", maxMobileMB=" + maxMobileMB +
                ", sendAdID=" + sendAdID +
                ", jobs=" + jobs +
                ", settings=" + settings +
                ", maxMobileMBPerApp=" + maxMobileMBPerApp +
                '}';
    }
}

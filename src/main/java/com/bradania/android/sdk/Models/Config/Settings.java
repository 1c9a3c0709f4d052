/*
 * Root configuration object that Gson fills from JSON, with one section per key. It only stores
 * and returns references and creates no section on demand. Every getter may therefore return null
 * when its key is missing, and callers must check before using a section's per-app getters that
 * take a Context. Setters replace a whole section at once.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings {

    /**
     * Has no initialiser but is still null when absent, the same as the fields below that are set
     * to null explicitly.
     */
    @SerializedName("general")
    @Expose
    private General general;

    @SerializedName("passiveMeasurement")
    @Expose
    private PassiveMeasurement passiveMeasurement = null;

    /**
     * The JSON key "getServers" maps to a GetServers section, which gives the getter its name
     * getGetServers.
     */
    @SerializedName("getServers")
    @Expose
    private GetServers getServers = null;

    @SerializedName("locationHelper")
    @Expose
    private LocationHelper locationHelper = null;

    @SerializedName("sendingResults")
    @Expose
    private SendingResults sendingResults = null;

    @SerializedName("debug")
    @Expose
    private Debug debug = null;

    /**
     * Boxed Integer that is null when not configured, so unboxing it to int without a check throws
     * NullPointerException.
     */
    @SerializedName("foregroundModeInterval")
    @Expose
    private Integer foregroundModeInterval = null;

    /**
     * @return The passiveMeasurement
     */
    public PassiveMeasurement getPassiveMeasurement() {
        return passiveMeasurement;
    }

    /**
     * @param passiveMeasurement The passiveMeasurement
     */
    public void setPassiveMeasurement(PassiveMeasurement passiveMeasurement) {
        this.passiveMeasurement = passiveMeasurement;
    }

    /**
     * @return The getServers
     */
    public GetServers getGetServers() {
        return getServers;
    }

    /**
     * @param getServers The getServers
     */
    public void setGetServers(GetServers getServers) {
        this.getServers = getServers;
    }

    /**
     * @return The locationHelper
     */
    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    /**
     * @param locationHelper The locationHelper
     */
    public void setLocationHelper(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
    }

    /**
     * @return The sendingResults
     */
    public SendingResults getSendingResults() {
        return sendingResults;
    }

    /**
     * @param sendingResults The sendingResults
     */
    public void setSendingResults(SendingResults sendingResults) {
        this.sendingResults = sendingResults;
    }

    /**
     * @return The debug
     */
    public Debug getDebug() {
        return debug;
    }

    /**
     * @param debug The debug
     */
    public void setDebug(Debug debug) {
        this.debug = debug;
    }


    /**
     * @return The foregroundModeInterval
     */
    public Integer getForegroundModeInterval() {
        return foregroundModeInterval;
    }

    /**
     * @param foregroundModeInterval The foregroundModeInterval
     */
    public void setForegroundModeInterval(Integer foregroundModeInterval) {
        this.foregroundModeInterval = foregroundModeInterval;
    }

    public General getGeneral() {
        return general;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    /**
     * Prints each section through its own toString, so LocationHelper and SendingResults show only
     * the fields their toString lists.
     */
    @Override
    public String toString() {
        return "Settings{" +
                "passiveMeasurement=" + passiveMeasurement +
                ", getServers=" + getServers +
                ", locationHelper=" + locationHelper +
                ", sendingResults=" + sendingResults +
                ", foregroundModeInterval=" + foregroundModeInterval +
                ", debug=" + debug +
                '}';
    }
}

/*
 * Gathers one finished drive-test scenario for upload as JSON, with Gson writing each field under
 * its @SerializedName key. The constructor copies the scenario's settings and stores the caller's
 * iteration results and identifiers. It also snapshots device, build, package, battery and
 * charging data at that moment. Getters and setters expose every field, so a caller can override
 * any captured value before serialization. toStringShort gives a compact label for logs.
 */
package com.bradania.android.sdk.Public.DriveTest;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.g.d;
import com.bradania.android.sdk.h.a;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DriveTestScenarioResult {
    /**
     * Serialized as "scenarioId" even though the field is named id.
     */
    @SerializedName("scenarioId") private Integer id;
    @SerializedName("name") private String name;
    @SerializedName("description") private String description;
    @SerializedName("clockMode") private Boolean clockMode;
    @SerializedName("sendTestResults") private Boolean sendTestResults;
    @SerializedName("sendTraceResults") private Boolean sendTraceResults;
    @SerializedName("iterationCount") private Integer iterationCount;
    @SerializedName("waitingTime") private Integer waitingTime;
    @SerializedName("createdDate") private String createdDate;
    @SerializedName("isActive") private Boolean isActive;
    /**
     * The same list object the caller passed in; it is not copied.
     */
    @SerializedName("iterations") private List<DriveTestIterationResult> iterations;
    @SerializedName("brand") private String brand;
    @SerializedName("device") private String device;
    @SerializedName("hardware") private String hardware;
    @SerializedName("buildId") private String buildId;
    @SerializedName("packageName") private String packageName;
    @SerializedName("version") private String version;
    @SerializedName("osVersion") private String osVersion;
    @SerializedName("deviceInfo") private String deviceInfo;
    @SerializedName("battery") private int battery;
    /**
     * Sent under the key "charging". The constructor turns an unknown charging state into false.
     */
    @SerializedName("charging") private boolean isCharging;
    @SerializedName("uniqueId") private String deviceUniqueId;
    /**
     * Holds the name of a UserPosition constant rather than the enum itself.
     */
    @SerializedName("userPosition") private String userPosition;
    @SerializedName("city") private String city;
    @SerializedName("clientId") private Integer clientId;
    @SerializedName("timezone") private String timezone;
    /**
     * Milliseconds since the epoch, which is how the timezone formatting in the constructor reads
     * it.
     */
    @SerializedName("finishTimestamp") private long finishTimestamp;
    /**
     * Stays null until setBackupTimestamp is called. With Gson's default settings, a null field is
     * left out of the JSON.
     */
    @SerializedName("backup") private Long backupTimestamp;

    /**
     * scenario, ctx and uPosition are dereferenced here, so none of them may be null. iterations,
     * deviceUniqueId, city and clientId are stored as given.
     */
    public DriveTestScenarioResult(Context ctx, Scenario scenario, List<DriveTestIterationResult> iterations,
                                   String deviceUniqueId, UserPosition uPosition, String city,
                                   Integer clientId, long finishDateTimestamp) {
        this.userPosition = uPosition.name();
        this.id = scenario.getId();
        this.name = scenario.getName();
        this.description = scenario.getDescription();
        this.clockMode = scenario.getClockMode();
        this.sendTestResults = scenario.getSendTestResultsPerIteration();
        this.sendTraceResults = scenario.getSendTraceResults();
        this.iterationCount = scenario.getIterationCount();
        this.waitingTime = scenario.getWaitingTime();
        this.createdDate = scenario.getCreatedDate();
        this.isActive = scenario.getIsActive();

        // Set explicitly, so a freshly built result carries no backup time.
        this.backupTimestamp = null;
        this.clientId = clientId;
        this.iterations = iterations;
        this.brand = Build.BRAND;
        this.device = Build.DEVICE;
        this.hardware = Build.HARDWARE;
        this.buildId = Build.ID;
        this.packageName = ctx.getPackageName();
        // The prefix "4.2.216" and the value of d.d(ctx), joined by a pipe.
        this.version = "4.2.216|" + d.d(ctx);
        // API level and release string, joined by a pipe.
        this.osVersion = Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE;
        this.deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;
        this.battery = a.l(ctx);
        this.deviceUniqueId = deviceUniqueId;
        this.city = city;
        this.finishTimestamp = finishDateTimestamp;
        // Formats the default time zone's offset at the finish instant rather than at the current
        // time, so a daylight-saving switch is taken into account. The long is boxed and read as
        // epoch milliseconds.
        this.timezone = new SimpleDateFormat("ZZZZ", Locale.getDefault())
                .format(finishDateTimestamp);

        Boolean chargingStatus = a.g(ctx);
        // a.g may return null, and that case is stored as not charging.
        this.isCharging = chargingStatus != null ? chargingStatus : false;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getClockMode() {
        return clockMode;
    }

    public Boolean getSendTestResults() {
        return sendTestResults;
    }

    public Boolean getSendTraceResults() {
        return sendTraceResults;
    }

    public Integer getIterationCount() {
        return iterationCount;
    }

    public Integer getWaitingTime() {
        return waitingTime;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Boolean getActive() {
        return isActive;
    }

    public String getBrand() {
        return brand;
    }

    public String getDevice() {
        return device;
    }

    public String getHardware() {
        return hardware;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the value a.l(ctx) gave at construction, not a fresh reading.
     */
    public int getBattery() {
        return battery;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getUserPosition() {
        return userPosition;
    }

    public List<DriveTestIterationResult> getIterations() {
        return iterations;
    }

    public String getCity() {
        return city;
    }

    /**
     * Setters replace the values captured in the constructor without touching related fields.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setClockMode(Boolean clockMode) {
        this.clockMode = clockMode;
    }

    public void setSendTestResults(Boolean sendTestResults) {
        this.sendTestResults = sendTestResults;
    }

    public void setSendTraceResults(Boolean sendTraceResults) {
        this.sendTraceResults = sendTraceResults;
    }

    public void setIterationCount(Integer iterationCount) {
        this.iterationCount = iterationCount;
    }

    public void setWaitingTime(Integer waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setIterations(List<DriveTestIterationResult> iterations) {
        this.iterations = iterations;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public long getFinishTimestamp() {
        return finishTimestamp;
    }

    /**
     * Changing the finish time does not recompute timezone; call setTimezone too if the two must
     * match.
     */
    public void setFinishTimestamp(long finishTimestamp) {
        this.finishTimestamp = finishTimestamp;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getBackupTimestamp() {
        return backupTimestamp;
    }

    /**
     * Passing null clears the backup time again.
     */
    public void setBackupTimestamp(Long backupTimestamp) {
        this.backupTimestamp = backupTimestamp;
    }

    /**
     * Builds a one-line label from the scenario id, the name and the first iteration's unique id.
     */
    public String toStringShort() {
        // Kept as -1 when the lookup below fails.
        long iterationId = -1;

        // A null or empty iterations list, or a null first entry, throws here. The exception is
        // logged and -1 is kept, for example "DriveTestScenarioResult{id=3, iterationUniqueId=-1,
        // name='Route'}".
        try {
            iterationId = getIterations().get(0)
                    .getIterationUniqueID();
        } catch (Exception e) {
            EDebug.l(e);
        }

        return "DriveTestScenarioResult{" +
                "id=" + id +
                ", iterationUniqueId=" + iterationId +
                ", name='" + name + '\'' +
                '}';
    }
}

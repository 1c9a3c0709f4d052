/*
 * Gson-mapped pair linking one application id to a Long value.
 * General.getPackageAlarmWakeupInterval returns the first entry whose appId matches a package
 * name.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlarmWakeupIntervalPerApp {

    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("value")
    @Expose
    private Long value;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AlarmWakeupIntervalPerApp{" +
                "appId='" + appId + '\'' +
                ", value=" + value +
                '}';
    }
}

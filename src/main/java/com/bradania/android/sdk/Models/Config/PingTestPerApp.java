/*
 * Pairs an app id with a ping interval for Gson binding, through plain getters and setters with no
 * checks.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PingTestPerApp {

    @SerializedName("appId")
    @Expose
    private String appId;
    /**
     * Stays 30 when the JSON omits intervalSeconds, because Gson keeps field initialisers when it
     * builds the object through the implicit no-arg constructor.
     */
    @SerializedName("intervalSeconds")
    @Expose
    private Long intervalSeconds = 30L;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(Long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public String toString() {
        return "PingTestPerApp{" +
                "appId='" + appId + '\'' +
                ", intervalSeconds=" + intervalSeconds +
                '}';
    }
}

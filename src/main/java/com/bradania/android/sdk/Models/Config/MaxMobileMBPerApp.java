/*
 * Pairs an app id with a limit value that Gson binds from JSON; it has accessors only and does no
 * validation.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaxMobileMBPerApp {

    @SerializedName("appId")
    @Expose
    private String appId;
    /**
     * Has no initialiser, so getLimit returns null when the JSON lacks "limit".
     */
    @SerializedName("limit")
    @Expose
    private Long limit;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "MaxMobileMBPerApp{" +
                "appId='" + appId + '\'' +
                ", limit=" + limit +
                '}';
    }
}

/*
 * Holds where results are sent and releases url only to apps listed in appIds. getUrl returns null
 * both when the app is unlisted and when url is unset, so callers can't tell these apart.
 */
package com.bradania.android.sdk.Models.Config;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendingResults {

    @SerializedName("url")
    @Expose
    private String url = null;

    /**
     * Public and read directly, so it is not filtered by appIds and may be null.
     */
    @SerializedName("wifiOnly")
    @Expose
    public Boolean wifiOnly = null;

    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    public String getUrl(Context context) {
        return allowForAppId(context) ? url : null;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Matches the package name exactly against non-null entries; a null or empty appIds rejects
     * every app.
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

    @Override
    public String toString() {
        return "SendingResults{" +
                "url='" + url + '\'' +
                ", appIds=" + appIds +
                '}';
    }
}

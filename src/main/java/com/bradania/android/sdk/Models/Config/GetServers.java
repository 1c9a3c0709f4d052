/*
 * Gson-mapped server-list endpoint whose url is returned only to listed apps. getUrl returns url
 * when the application's package name is in appIds, and null otherwise, including when appIds is
 * null or empty.
 */
package com.bradania.android.sdk.Models.Config;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetServers {

    @SerializedName("url")
    @Expose
    private String url = null;
    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    public String getUrl(Context context) {
        if (allowForAppId(context)) {
            return url;
        } else {
            return null;
        }
    }

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * An absent or empty list denies here, unlike DebugCmd.allowForUniqueId, so no app ids means
     * no URL for any app. The match is exact and case-sensitive.
     */
    private boolean allowForAppId(Context context) {
        if (getAppIds() != null && !getAppIds().isEmpty()) {
            String packageName = context.getApplicationContext().getPackageName();

            for (String appId : getAppIds()) {
                if (appId != null && appId.contentEquals(packageName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "GetServers{" +
                "url='" + url + '\'' +
                ", appIds=" + appIds +
                '}';
    }
}

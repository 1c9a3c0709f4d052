/*
 * Gson-mapped pair of independent gates. allowForAppId matches the application's package name
 * against appIds, and allowForUniqueId matches the unique id from PreferenceStorage against
 * uniqueIds. A null or empty list has opposite effects: it denies in the app-id check and allows
 * in the unique-id check.
 */
package com.bradania.android.sdk.Models.Config;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.location.PreferenceStorage;

import java.util.Arrays;
import java.util.List;

public class DebugCmd {

    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    @SerializedName("uniqueIds")
    @Expose
    private List<String> uniqueIds = null;

    public List<String> getAppIds() {
        return appIds;
    }

    /**
     * Exact, case-sensitive match on the application context's package name; null entries are
     * skipped.
     */
    public boolean allowForAppId(Context context) {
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
    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    /**
     * Example: with uniqueIds ["a","b"], a stored id "b" gives true and "c" gives false; with
     * uniqueIds null the result is true and storage is not read.
     */
    public boolean allowForUniqueId(Context context) {
        if (getUniqueIds() != null && !getUniqueIds().isEmpty()) {
            String uid = PreferenceStorage.getInstance(context).getUniqueId();
            for (String id : getUniqueIds()) {
                if (id != null && id.contentEquals(uid)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // Wrapping each list in a one-element array prints it in double brackets, such as "[[x,
        // y]]", or "[null]" when the list is absent.
        return "DebugCmd{" +
                "appIds=" + Arrays.toString(new List[]{appIds}) +
                ", uniqueIds=" + Arrays.toString(new List[]{uniqueIds}) +
                '}';
    }
}

/*
 * Reads device identity through the App singleton's content resolver, so App must already exist,
 * and builds a readable maker, model and Android version string from the Build fields.
 */
package com.milalor.tigoshop.util;

import android.os.Build;
import android.provider.Settings;

import com.milalor.tigoshop.App;

/** What the app reports about the device it runs on. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The device's Android id, or null when it has none. */
    public static String getId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Maker, model and Android version, e.g. "Acme Phone 5 Android 14". */
    public static String getDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}

/*
 * Computes a device fingerprint on the calling thread and delivers it to a callback on the
 * activity's UI thread. requestFingerprint hashes DeviceInfo.getId() joined with
 * Build.FINGERPRINT. It then calls onFingerprint with the hex digest, or onNoFingerprint when
 * there is no id.
 */
package com.milalor.tigoshop.util;

import android.app.Activity;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device fingerprint that card payments send along: a SHA-256 of the device's Android id and
 * build fingerprint, in hex. A device without an Android id has none.
 */
public final class DeviceFingerprint {

    private static final DeviceFingerprint instance = new DeviceFingerprint();

    /** Gets the answer on the activity's main thread, unless the activity has gone. */
    public abstract static class FingerprintCallback {
        private final Activity activity;

        public FingerprintCallback(Activity activity) {
            this.activity = activity;
        }

        public abstract void onFingerprint(String fingerprint);

        public abstract void onNoFingerprint();
    }

    private DeviceFingerprint() {
    }

    public static DeviceFingerprint getInstance() {
        return instance;
    }

    public void requestFingerprint(FingerprintCallback callback) {
        String fingerprint = compute(DeviceInfo.getId());
        callback.activity.runOnUiThread(() -> {
            // If the activity is finishing or destroyed when the posted task runs, neither
            // callback method is called.
            if (callback.activity.isFinishing() || callback.activity.isDestroyed()) {
                return;
            }
            if (fingerprint == null) {
                callback.onNoFingerprint();
            } else {
                callback.onFingerprint(fingerprint);
            }
        });
    }

    private static String compute(String deviceId) {
        if (StringUtils.isEmpty(deviceId)) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((deviceId + "|" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // "%02x" formats a negative byte as its unsigned value, so -1 becomes "ff", and it
                // pads small values, so 10 becomes "0a". The 32 bytes give 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

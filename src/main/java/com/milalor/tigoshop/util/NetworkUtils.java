/*
 * Answers connection questions through ConnectivityManager, TelephonyManager and the airplane-mode
 * setting, mostly using the App singleton's context. It also wraps the runtime-permission flow for
 * contacts and storage. A screen calls a request method, then passes its activity's permission
 * result to handlePermissionsResult along with a PermissionCallback. The two private request codes
 * are how that method recognises requests started here, and the callback gets exactly one of its
 * two methods for each recognised result.
 */
package com.milalor.tigoshop.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milalor.tigoshop.App;

/** The device's connection, and the run-time permissions the screens ask for. */
public final class NetworkUtils {

    /** Gets the answer to a permission request made through this class. */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Both codes lead to the same callback logic, so they only need to differ from any other
     * request codes the activity uses.
     */
    private static final int CONTACTS_REQUEST = 101;
    private static final int STORAGE_REQUEST = 102;

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        // Uses the App singleton, so callers need no context of their own once App exists.
        return isConnected(App.getInstance());
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /** Whether the app reaches the network through mobile data now. */
    public static boolean isMobileDataActive() {
        NetworkInfo info = activeNetwork(App.getInstance());
        // Only the active network counts: while Wi-Fi is the active network, this is false even if
        // mobile data is also up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected() {
        // Asks about the Wi-Fi network itself rather than the active one, so this is true whenever
        // Wi-Fi is connected, even if another network is active.
        NetworkInfo info = connectivity(App.getInstance()).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** Whether the user has mobile data switched on, connected or not. */
    public static boolean isMobileDataEnabled() {
        Context context = App.getInstance();
        // From Android O, TelephonyManager reports the user's data switch. Earlier versions check
        // the mobile network's state instead, where connected or connecting is taken to mean the
        // switch is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        }
        NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isAirplaneModeOn() {
        // A missing setting reads as 0, which means off.
        return Settings.Global.getInt(App.getInstance().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean hasContactsPermission(Context context) {
        return granted(context, Manifest.permission.READ_CONTACTS);
    }

    public static void requestContactsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_REQUEST);
    }

    /** Whether the user refused the contacts permission before and may still be asked again. */
    public static boolean shouldShowContactsRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasStoragePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    /** Whether the user refused the storage permission before and may still be asked again. */
    public static boolean shouldShowPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Passes the answer to a request made here to the callback; other requests are left alone. */
    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                               PermissionCallback callback) {
        if (requestCode != CONTACTS_REQUEST && requestCode != STORAGE_REQUEST) {
            return;
        }
        // Starting from length > 0 makes an empty result array count as denied; Android sends one
        // when the request is interrupted. Any single entry that is not granted also denies.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return connectivity(context).getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}

package com.bradania.android.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.bradania.android.sdk.Models.Config.Config;
import com.bradania.android.sdk.Models.DebugCounters;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.ServerInfo;
import com.bradania.android.sdk.Public.Model.ServersPickModel;
import com.bradania.android.sdk.settings.AppSettings;
import com.bradania.android.sdk.telephony.TelephonyHelper;
import com.bradania.android.sdk.network.ApiClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import retrofit2.Call;

/**
 * Fetches and caches the remote config, the test server list and the server pick model, keeping
 * copies in PreferenceStorage so most calls avoid the network.
 */
public class ConfigUtils {
    /**
     * In-process throttle for downloadConfig, reset on each process start; it is separate from the
     * persisted download time read in getConfig.
     */
    private static long lastConfigDownloadTime = 0;

    public static String getResultsUrl(Context context) {
        String url = null;
        try {
            url = PreferenceStorage.getInstance(context).getStoredResultsUrl();
            // A stored non-blank results URL takes priority over the config; any exception on this
            // path is logged and null is returned.
            if (!url.isBlank()) {
                return url;
            }

            Config config = ConfigUtils.getConfig(context, null);
            if (config != null) {
                if (config.getSettings() != null) {
                    if (config.getSettings().getSendingResults() != null) {
                        if (config.getSettings().getSendingResults().getUrl(context) != null
                                && !config.getSettings().getSendingResults().getUrl(context).isEmpty()) {
                            return config.getSettings().getSendingResults().getUrl(context);
                        }
                    }
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        // Reached when neither the stored URL nor the config gives a non-empty URL.
        return null;
    }

    public static Config getCachedConfig(Context context) {
        return PreferenceStorage.getInstance(context).getConfig();
    }

    public static ServerInfo getDefaultServer() {
        ServerInfo def = new ServerInfo();
        def.ID = 0;
        def.download = "https://testserver.example";
        def.upload = "https://testserver.example/upload.php?";
        def.ping = "https://testserver.example/latency.gif?";
        def.Server = "Cloudflare";

        return def;
    }

    public static ServersPickModel fetchServerPickModel() {
        ServersPickModel pickModel = new ServersPickModel();
        HttpURLConnection conn = null;
        try {
            // The HEAD reply carries the pick settings in the SC-Settings header, for example
            // "dd:1,2;pd:3;ud:4,5", which gives download [1,2], ping [3] and upload [4,5].
            String url = "https://testserver.example/image1.jpg?ts=check&sdk=4.2.298";
            URL obj = new URL(url);

            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("HEAD");

            // Opening the stream sends the request; it is closed at once because a HEAD reply has
            // no body, and the headers stay readable.
            conn.getInputStream().close();

            String serverParams = conn.getHeaderField("SC-Settings");
            String[] infos = serverParams.split(";");

            for (int i = 0; i < infos.length; i++) {
                if (infos[i].startsWith("dd")) {
                    // substring(3) skips the two-letter key and one separator character before the
                    // comma list of integer server IDs.
                    String[] formatInfo = infos[i].substring(3).split(",");
                    pickModel.downloadServers = new ArrayList<>();
                    for (int j = 0; j < formatInfo.length; j++) {
                        pickModel.downloadServers.add(Integer.parseInt(formatInfo[j]));
                    }
                }

                if (infos[i].startsWith("pd")) {
                    String[] formatInfo = infos[i].substring(3).split(",");
                    pickModel.pingServers = new ArrayList<>();
                    for (int j = 0; j < formatInfo.length; j++) {
                        pickModel.pingServers.add(Integer.parseInt(formatInfo[j]));
                    }
                }

                if (infos[i].startsWith("ud")) {
                    String[] formatInfo = infos[i].substring(3).split(",");
                    pickModel.uploadServers = new ArrayList<>();
                    for (int j = 0; j < formatInfo.length; j++) {
                        pickModel.uploadServers.add(Integer.parseInt(formatInfo[j]));
                    }
                }
            }
        } catch (Exception ignore) {

        } finally {
            if (conn != null) conn.disconnect();
        }

        return pickModel;
    }

    public static List<ServerInfo> getServerList(Context context) {
        List<ServerInfo> serverList = PreferenceStorage.getInstance(context).getServerList();
        if (serverList != null) {
            long serverListTs = PreferenceStorage.getInstance(context).getServerListTimestamp();
            // The cached list is kept for 24 hours (86,400,000 ms); if the refresh fails, the old
            // list is returned.
            if (serverListTs + (1000 * 3600 * 24) < System.currentTimeMillis()) {
                //Refreshing list
                EDebug.l("ConfigUtils::getConfig(): Old server list. Need to refresh");
                List<ServerInfo> newServerList = downloadServerList(context);
                if (newServerList != null) serverList = newServerList;
            }
        } else {
            serverList = downloadServerList(context);
        }

        return serverList;
    }

    private static List<ServerInfo> downloadServerList(Context context) {
        try {
            Call<List<ServerInfo>> call = ApiClient.getInstance().probeApi.fetchAltServerList("https://serverlist.example/alt-server-list.json");
            List<ServerInfo> serverList = call.execute().body();
            // The list and its timestamp are saved only on a non-null body, so after a failure
            // every call tries again.
            if (serverList != null) {
                PreferenceStorage.getInstance(context).setServerListTimestamp(System.currentTimeMillis());
                PreferenceStorage.getInstance(context).setServerList(serverList);
            }
            return serverList;
        } catch (Exception e) {
            return null;
        }
    }

    public static Config getConfig(Context context, Location location, boolean forceUpdate) {
        Config config = null;

        try {
            context = context.getApplicationContext();

            // This path returns straight away, so the location-helper values below are not copied
            // to preferences when an update is forced.
            if (forceUpdate) {
                EDebug.l("ConfigUtils::getConfig(): forceUpdate == true");
                return downloadConfig(context, location);
            }

            config = PreferenceStorage.getInstance(context).getConfig();
            if (config != null) {
                EDebug.l("ConfigUtils::getConfig(): Load Config from the SharedPref");
                long configTimeStamp = PreferenceStorage.getInstance(context).getConfigTimestamp();
                // checkInterval is in seconds; with 3600, the cached config is refreshed one hour
                // after its timestamp, and a failed or throttled refresh keeps the cached config.
                if ((configTimeStamp + (config.getCheckInterval() * 1000L)) < (System.currentTimeMillis())) {
                    //Refreshing config
                    EDebug.l("ConfigUtils::getConfig(): Old config. Need to refresh");
                    Config newConfig = downloadConfig(context, location);
                    if (newConfig != null) config = newConfig;
                }
            } else {
                EDebug.l("ConfigUtils::getConfig(): Load Config from the server");
                // This persisted time is written only after a successful download, so without a
                // cached config, downloads are tried at most once per 24 hours after one succeeds.
                long lastConfigDownloadTime = PreferenceStorage.getInstance(context).getLastConfigDownloadTime();
                if (lastConfigDownloadTime + (1000 * 3600 * 24) < System.currentTimeMillis()) {
                    config = downloadConfig(context, location);
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        // Whenever a config is returned from the cache or a download, its location-helper limits
        // are copied to preferences.
        try {
            if (config != null) {
                if (config.getSettings() != null) {
                    if (config.getSettings().getLocationHelper() != null) {
                        int locationMinAccuracy = config.getSettings().getLocationHelper().getMinAccuracy(context);
                        int locationMaxAccuracy = config.getSettings().getLocationHelper().getMaxAccuracy(context);
                        int locationMaxValidTimeMs = config.getSettings().getLocationHelper().getMaxValidTimeMs(context);
                        int locationTimeout = config.getSettings().getLocationHelper().getLocationTimeout(context);
                        PreferenceStorage.getInstance(context.getApplicationContext()).setLocationTimeout(locationTimeout);
                        PreferenceStorage.getInstance(context.getApplicationContext()).setMinAccuracy(locationMinAccuracy);
                        PreferenceStorage.getInstance(context.getApplicationContext()).setMaxAccuracy(locationMaxAccuracy);
                        PreferenceStorage.getInstance(context.getApplicationContext()).setMaxValidTimeMs(locationMaxValidTimeMs);
                    }
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return config;
    }

    public static Config getConfig(Context context, Location location) {
        return getConfig(context, location, false);
    }

    /**
     * Download config from the server
     *
     * @return Config object
     */
    public static Config downloadConfig(Context context, Location location) {
        if (context == null) {
            EDebug.l("ConfigUtils::getConfigFromTheServer(): context == null");
            return null;
        }

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            EDebug.l("ConfigUtils::getConfigFromTheServer(): CONFIG DOWNLOAD IN UI THREAD!");
            return null;
        }

        if (System.currentTimeMillis() - lastConfigDownloadTime < (1000 * 60)) {
            EDebug.l("ConfigUtils::Skip load config too often");
            return null;
        }

        context = context.getApplicationContext();
        // The time is set before the request, so failed attempts also count toward the 60-second
        // throttle.
        lastConfigDownloadTime = System.currentTimeMillis();

        try {
            String url = AppSettings.getInstance(context).getConfigUrl();
            try {
                String countryCode = GeoUtils.getCountryCode(context, location);
                HashMap<String, String> params = buildRequestParams(context, countryCode);
                // If building the parameters fails, the error is logged and the plain config URL
                // is still requested.
                if (!params.isEmpty()) {
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    HttpUrl.Builder builder = httpUrl.newBuilder(url);
                    for (String key : params.keySet()) {
                        builder.addQueryParameter(key, params.get(key));
                    }
                    url = builder.build().toString();
                }
            } catch (Exception e) {
                EDebug.l(e);
            }

            Call<Config> call = ApiClient.getInstance().probeApi.fetchConfig(url);
            Config response = call.execute().body();
            if (response == null) {
                EDebug.l("ConfigUtils::getConfigFromTheServer():config == null");
            } else {
                PreferenceStorage.getInstance(context).setLastConfigDownloadTime(System.currentTimeMillis());
                PreferenceStorage.getInstance(context).setConfig(response);
            }

            return response;
        } catch (Exception e) {
            EDebug.l(e);
            return null;
        }
    }


    /**
     * Builds the query parameters for the config request; a null context gives an empty map.
     */
    private static HashMap<String, String> buildRequestParams(Context context, String countryCode) {
        HashMap<String, String> params = new HashMap<>();

        if (context == null) {
            return params;
        }

        boolean hasLocationPermission =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Before Android 10 there is no separate background location permission, so it is treated
        // as granted.
        boolean hasBackgroundLocationPermission = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            hasBackgroundLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        Location bestLocation = LocationProvider.getInstance(context).getBestLastLocation();
        if (bestLocation != null) {
            params.put("lat", String.valueOf(bestLocation.getLatitude()));
            params.put("lon", String.valueOf(bestLocation.getLongitude()));
            params.put("accuracy", String.valueOf(bestLocation.getAccuracy()));
        }

        params.put("DataSharing", PreferenceStorage.getInstance(context).isDataSharingEnabled() ? "1" : "0");

        int batteryOptimization = NetworkUtils.getBatteryOptimization(context);
        params.put("bo", String.valueOf(batteryOptimization));

        params.put("Manufacturer", Build.MANUFACTURER);
        params.put("Model", Build.MODEL);
        params.put("Hardware", Build.HARDWARE);

        String msisdn = PreferenceStorage.getInstance(context).getMsisdn();
        String userId = PreferenceStorage.getInstance(context).getUserId();
        if (!msisdn.isEmpty()) {
            params.put("MSISDN", msisdn);
        }
        if (!userId.isEmpty()) {
            params.put("UserID", userId);
        }
        if (countryCode != null) {
            params.put("cc", countryCode);
        }

        String networkOperator = null;
        String simOperator = null;

        TelephonyManager tm = TelephonyHelper.getInstance().getTelephonyManager(context);
        if (tm != null) {
            List<TelephonyManager> tmMultiSim = TelephonyHelper.getInstance().getTelephonyManagers(context);
            String mainNetworkOperator = tm.getNetworkOperator();
            String mainSimOperator = tm.getSimOperator();
            // Walks the SIM managers until one has a SIM operator different from the main SIM.
            // Until then, nso takes the network operator of the latest matching manager. vso is
            // the first differing manager, or the last one if none differ.
            for (TelephonyManager m : tmMultiSim) {
                networkOperator = m.getNetworkOperator();
                simOperator = m.getSimOperator();
                if (simOperator != null && !simOperator.equalsIgnoreCase(mainSimOperator)) {
                    break;
                }
                mainNetworkOperator = networkOperator;
            }

            if (networkOperator != null && simOperator != null) {
                params.put("vso", networkOperator + "-" + simOperator);
            }

            if (mainNetworkOperator != null && mainSimOperator != null) {
                params.put("nso", mainNetworkOperator + "-" + mainSimOperator);
            }

            // Counts the managers returned for multi-SIM, which may differ from the PhoneCount
            // value.
            params.put("UsedSims", String.valueOf(tmMultiSim.size()));

            params.put("ActiveConnection", NetworkUtils.getActiveConnection(context, tm));

            // getPhoneCount exists from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                params.put("PhoneCount", String.valueOf(tm.getPhoneCount()));
            }
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = LocationManagerCompat.isLocationEnabled(lm);

        String publicName = context.getApplicationContext().getPackageName();
        String uniqueId = PreferenceStorage.getInstance(context).getUniqueId();

        // Sent as "0-0-0" when no debug counters are available.
        String testsCount = "0-0-0";
        String testsCountDB = "0-0-0";
        String testsCountClear = "0-0-0";
        DebugCounters debugCounters = DebugStatsManager.getInstance().getCounters(context);
        if (debugCounters != null) {
            testsCount = debugCounters.objSent2params();
            testsCountDB = debugCounters.objDb2params();
            testsCountClear = debugCounters.objDbClear2params();
        }

        Float mbLimit = null;
        try {
            mbLimit = PreferenceStorage.getInstance(context).getMbLimit();
            // Rounded to two decimals; if rounding throws, the unrounded value is kept, and if
            // reading throws, "mb" is left out.
            mbLimit = NetworkUtils.roundValue(mbLimit, 2);
        } catch (Exception e) {
            EDebug.l(e);
        }

        // 0 means no foreground permission, 1 foreground, 2 background. Below Android 10 the value
        // is always 2, so "2-1" can also mean no permission with location enabled.
        int locPermissionStatus = hasLocationPermission ? 1 : 0;
        if (hasBackgroundLocationPermission) {
            locPermissionStatus = 2;
        }

        params.put("loc", locPermissionStatus + "-" + (gps_enabled ? "1" : "0"));
        params.put("pn", publicName);
        params.put("v", "4.2.298");
        params.put("u", uniqueId);
        if (mbLimit != null) {
            params.put("mb", mbLimit.toString());
        }
        // The sent, DB and cleared counters are joined with '#', for example "0-0-0#0-0-0#0-0-0".
        params.put("cnt", testsCount + "#" + testsCountDB + "#" + testsCountClear);

        return params;
    }
}

/*
 * Runs one network speed test on a background thread and reports each stage to a listener on the
 * main thread through a Handler. The test fetches the server list and picks or completes a server,
 * then measures ping and jitter, then download and upload throughput. During the transfers, helper
 * threads sample Wi-Fi link speed and RSSI, ping the Wi-Fi gateway, record cell info and log
 * phone-state changes. Router byte counters read through UPnP before and after each transfer give
 * an estimate of other traffic on the local network. The values are built into a SpeedTestResult
 * kept in the static lastResult; when the options ask for it, a JSON report is posted to a logs
 * endpoint on another thread and saved as a database backup record when the post does not get HTTP
 * 200. startTest must run first, because it sets the context, telephony manager and handler that
 * the test thread reads.
 */
package com.bradania.android.sdk.speedtest;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.SparseIntArray;

import com.bradania.android.sdk.Models.Config.Config;
import com.bradania.android.sdk.Models.DebugCounters;
import com.bradania.android.sdk.Models.PacketLossResult;
import com.bradania.android.sdk.Models.Passive.PCellInfo;
import com.bradania.android.sdk.Models.Passive.PState;
import com.bradania.android.sdk.Models.SignalStrengthValues;
import com.bradania.android.sdk.Models.SpeedTestSamples;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.CellCoverageInfo;
import com.bradania.android.sdk.Public.Model.SCellInfo;
import com.bradania.android.sdk.Public.PacketLossTest;
import com.bradania.android.sdk.Public.PingResult;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.Public.SpeedTestResult;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupRecord;
import com.bradania.android.sdk.core.AppSettings;
import com.bradania.android.sdk.config.OutdoorDetector;
import com.bradania.android.sdk.config.UniqueIdProvider;
import com.bradania.android.sdk.config.UPnPProbe;
import com.bradania.android.sdk.telephony.TelephonyHelper;
import com.bradania.android.sdk.telephony.cell.CellInfoRecorder;
import com.bradania.android.sdk.location.ConfigUtils;
import com.bradania.android.sdk.location.DebugStatsManager;
import com.bradania.android.sdk.location.DeviceInfoCollector;
import com.bradania.android.sdk.location.GeoUtils;
import com.bradania.android.sdk.location.LocationProvider;
import com.bradania.android.sdk.location.NetworkTester;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.location.PreferenceStorage;
import com.bradania.android.sdk.network.ApiClient;
import com.bradania.android.sdk.probe.ProbeCommands;
import com.bradania.android.sdk.probe.ProbeCommandsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One instance holds the state of one run. startTest runs it on its own thread, and while
 * testThread is non-null a second startTest call does not start another run.
 */
public class SpeedTestRunner implements Runnable {
    /**
     * Shared by all instances and overwritten by each run that completes. The report thread reads
     * this field rather than a local copy.
     */
    public static SpeedTestResult lastResult;
    /**
     * Shared across runs. run reuses a probe that is still initialising or running and only
     * creates and starts a new one when there is none or it has stopped.
     */
    public static UPnPProbe upnpProbe;
    /**
     * Overwritten by each download and upload stage with that stage's original and sliced
     * per-interval speed samples.
     */
    public static SpeedTestSamples samples = new SpeedTestSamples();
    private int uploadThreadsUsed;
    /**
     * Filled by the Wi-Fi sampling thread once per second. Together with rssiSamples, it is used
     * after upload to judge whether the Wi-Fi link was unstable.
     */
    private ArrayList<Double> linkSpeedSamples;
    /**
     * Round-trip times parsed from the gateway ping output, taken from the number between "time="
     * and "ms" on each reply line.
     */
    private ArrayList<Double> pingToRouterSamples;
    /**
     * Raw RSSI readings, one per second while the Wi-Fi thread runs. They are turned into 0..10
     * levels before the deviation check.
     */
    private ArrayList<Integer> rssiSamples;
    /**
     * Holds the active download thread count after each sample interval, so the report shows how
     * the count grew.
     */
    private ArrayList<Integer> downloadUsedThreadSamples;
    private ArrayList<Integer> uploadUsedThreadSamples;
    /**
     * Filled once per second by the cell-info thread through CellInfoRecorder. It is cloned before
     * it is handed to the report thread.
     */
    private SparseIntArray poorDominance;
    /**
     * Maps the millisecond time of a phone-state callback to the text of the reported state.
     * Filled only on the phone-state thread.
     */
    private HashMap<Long, String> serviceStateMap;
    /**
     * Maps the callback time in milliseconds to the text of a signal-strength reading. A reading
     * is stored only when its hash differs from the last stored one, so repeated identical
     * readings add no entries.
     */
    private HashMap<Long, String> signalStrengthsMap;
    /**
     * Gets every signal-strength callback, duplicates included, and later supplies the
     * SignalStrengthsSummary of the report.
     */
    private SignalStrengthValues signalStrengthValues;
    /**
     * A copy of the ping samples from the ping stage. It feeds jitter and the PreTestPingSamples
     * report field.
     */
    private List<Float> preTestPingSamples;
    private Thread phoneStateThread;
    private Thread routerPingThread;
    private Thread wifiThread;
    private Thread cellInfoThread;
    private boolean routerPingRunning;
    private boolean wifiSamplingRunning;
    private TelephonyManager telephonyManager;
    /**
     * Subscription id of the default data SIM, read in startTest. After the test it selects which
     * per-SIM PState supplies the cell coverage fields.
     */
    private Integer defaultDataSubId;
    /**
     * Created on phoneStateThread, so its callbacks run on that thread's looper and not on the
     * main thread.
     */
    PhoneStateListener phoneStateListener;
    private Context context;
    private Handler handler;
    private SpeedTestListener listener;
    /**
     * Percentage of the current transfer stage. It is computed from elapsed time and can go past
     * 100 during download, so notifyListener caps the value it passes on.
     */
    private int progress;
    private int ping;
    /**
     * Jitter as a double. It is truncated to int both when posted with the ping result and when
     * placed in the result.
     */
    private double jitter;
    /**
     * While the download runs this holds the smoothed live speed in Mbps. At the end of the stage
     * it is replaced by the mean of the sliced samples.
     */
    private double downloadMbps;
    private double uploadMbps;
    private long testStartTime;
    private long testEndTime;
    private double downloadTransferredMb;
    private double uploadTransferredMb;
    private int downloadThreadsUsed;
    private SpeedTestOptions testOptions = new SpeedTestOptions();
    /**
     * Maps the millisecond time a sample was taken to that sample's speed. Entries older than the
     * configured window are removed before each insert, and two samples with the same timestamp
     * keep only the later one.
     */
    TreeMap<Long, Long> downloadSlidingWindow = new TreeMap<>();
    TreeMap<Long, Long> uploadSlidingWindow = new TreeMap<>();
    /**
     * volatile because stopTest sets it from another thread while the test thread polls it.
     */
    private volatile boolean stopRequested = false;
    /**
     * Percent deviation limit for both link speed and RSSI level. Going over it in either one
     * marks the Wi-Fi as unstable.
     */
    private double wifiDeviationThreshold = 15.0;
    /**
     * Hash of the service-state map as it stood after its last insert.
     */
    private String serviceStateHash = "";
    /**
     * Hash of the last signal-strength text that was stored, used to drop consecutive identical
     * readings.
     */
    private String signalStrengthHash = "";
    /**
     * A one-element array so the looper made inside the phone-state thread can be read back by
     * stopPhoneStateListener, which quits it.
     */
    final Looper[] phoneStateLooper = new Looper[1];
    // UPnP router byte counters: [0] before download, [1] after download, [2] before upload, [3] after upload
    private long[] upnpStats = new long[4];
    /**
     * Error texts from UPnP callbacks with key 300, joined with no separator. Reported as
     * crossTrafficStatsErrors.
     */
    private String upnpErrors = "";
    /**
     * Set when the link-speed or RSSI deviation passes the threshold. Adds isUnstableWifi to the
     * report.
     */
    private boolean unstableWifi = false;
    private boolean crossTraffic = false;
    /**
     * The sliced download samples of the latest download stage, reported as
     * FilteredDownloadSamples when not empty.
     */
    private ArrayList<Long> filteredDownloadSamples = new ArrayList<>();
    private ArrayList<Long> filteredUploadSamples = new ArrayList<>();
    /**
     * When null, run picks the best server from the fetched list. When set, the server is kept and
     * only its user IP and ISP are filled from the first list entry.
     */
    private Server server;
    private Thread testThread;
    /**
     * Holds the last stage code, using the same numbers that postState sends and notifyListener
     * turns into listener calls.
     */
    private int state;

    /**
     * With no server given, run picks the best server from the fetched list.
     */
    public SpeedTestRunner() {
        this.server = null;
        this.testThread = null;
        this.state = 0;
    }

    /**
     * Uses the given server for the whole run instead of picking one. Its UserIP and UserISP
     * fields are overwritten in run.
     */
    public SpeedTestRunner(Server server) {
        this.server = server;
        this.testThread = null;
        this.state = 0;
    }

    /**
     * The listener is read on the main thread in notifyListener. With no listener set, posted
     * states are dropped there.
     */
    public void setListener(SpeedTestListener speedTestListener) {
        this.listener = speedTestListener;
    }

    /**
     * A null argument is replaced with default options, so run never reads null options.
     */
    public void setTestOptions(SpeedTestOptions speedTestOptions) {
        this.testOptions = speedTestOptions;
        if (speedTestOptions == null) {
            this.testOptions = new SpeedTestOptions();
        }
    }

    /**
     * Must be called before the runner thread starts, because run reads the context, telephony
     * manager and handler set here.
     */
    public void startTest(Context context) {
        this.telephonyManager = TelephonyHelper.getInstance().getTelephonyManager(context);
        this.defaultDataSubId = TelephonyHelper.getInstance().getDefaultDataSubId();
        this.context = context.getApplicationContext();
        // Bound to the main looper, so every postState call, from whatever thread, reaches the
        // listener on the main thread and in the order it was posted.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                SpeedTestRunner.this.notifyListener(message.what, message.obj);
            }
        };
        // The handler and context above are replaced even when this guard returns, because they
        // are set before the check.
        if (this.testThread != null) {
            EDebug.l("startAsync:testThread != null");
            return;
        }
        // Cleared so the report does not carry a value left over from an earlier run.
        ProbeCommands.cloudflareInfo = "";
        this.stopRequested = false;
        this.state = 1;
        // Posting code 1 makes notifyListener call onTestStarted.
        postState(1, true);
        // Resets every measured value, so a listener that reads results before the stages finish
        // sees zeros and not the previous run's numbers.
        this.progress = 0;
        this.ping = 0;
        this.jitter = 0.0d;
        this.downloadMbps = 0.0d;
        this.uploadMbps = 0.0d;
        this.testStartTime = 0L;
        this.testEndTime = 0L;
        this.downloadTransferredMb = 0.0d;
        this.uploadTransferredMb = 0.0d;
        this.downloadThreadsUsed = 0;
        this.uploadThreadsUsed = 0;
        // The runner itself is the Runnable, so run executes on this new thread. run sets
        // testThread back to null on each exit path, which allows another start.
        Thread thread = new Thread(this);
        this.testThread = thread;
        thread.start();
    }

    /**
     * Only sets a flag. run checks it before and after the ping stage, and the transfer loops
     * check it when progress is a multiple of 19. Nothing here waits for the thread to end.
     */
    public void stopTest() {
        EDebug.l("!!! SpeedTest::stopTest()");
        this.stopRequested = true;
    }

    /**
     * Runs the server search on a new thread and hands the result, which may be null, to the
     * callback on the main thread.
     */
    public static void findBestServer(final Context context, final SpeedTestListener.GetBestServer getBestServer) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                getBestServer.getBestServerCallback((Server) message.obj);
            }
        };
        new Thread(() -> {
            Server bestServer = RoamingDetector.findBestServer(context, Boolean.valueOf(false));
            Message message = new Message();
            message.obj = bestServer;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Each early exit posts a state and clears testThread. Exits after the packet-loss test has
     * started also stop it and the outdoor detector, and exits during transfers also stop the
     * helper threads through finishTest.
     */
    @Override
    public void run() {
        // Before any stats request, UPnP errors (key 300) are added to upnpErrors. fetchUpnpStats
        // later replaces this callback with one that handles errors and counter values.
        UPnPProbe.ResultCallback errorCallback = (key, value) -> {
            if (key == 300) {
                EDebug.l("UPnPInternetStats::Error: " + String.valueOf(value));
                this.upnpErrors = this.upnpErrors + String.valueOf(value);
            }
        };
        // A probe still initialising only gets this run's callback. A missing or stopped probe is
        // replaced and started. A probe that is initialised and running is kept with its current
        // callback.
        UPnPProbe probe = upnpProbe;
        if (probe != null && !probe.isInitFinished()) {
            EDebug.l("BaseProbe:UPnPInternetStats::initUPnP: !isInitFinished()");
            upnpProbe.setCallback(errorCallback);
        } else if (probe == null || !probe.isRunning()) {
            upnpProbe = new UPnPProbe(this.context, errorCallback);
            upnpProbe.start();
        }
        // The app-wide setting overrides the ping protocol chosen in the options.
        if (AppSettings.isPingProtocolForced()) {
            this.testOptions.setPingProtocol(1);
        }
        // Fresh collections for each run, so helper threads of this run fill only these and the
        // result gets this run's samples.
        this.linkSpeedSamples = new ArrayList<>();
        this.pingToRouterSamples = new ArrayList<>();
        this.rssiSamples = new ArrayList<>();
        this.downloadUsedThreadSamples = new ArrayList<>();
        this.uploadUsedThreadSamples = new ArrayList<>();
        this.poorDominance = new SparseIntArray();
        this.serviceStateMap = new HashMap<>();
        this.signalStrengthsMap = new HashMap<>();
        this.signalStrengthValues = new SignalStrengthValues();
        // Code 13 makes notifyListener call onFindingBestServerStarted.
        this.state = 13;
        postState(13, true);
        // A null response means the server list could not be fetched at all. It is reported the
        // same way as a failed server choice.
        Response<List<Server>> response = RoamingDetector.fetchServers(this.context);
        if (response == null) {
            postState(12, "Server is NULL");
            this.testThread = null;
            return;
        }
        // An error body that mentions an ISP mismatch posts code 16, and any other error body
        // posts 12. Both reach onFetchServerFailed with the code. If reading the body throws, no
        // state is posted.
        if (!response.isSuccessful()) {
            try {
                if (response.errorBody().string().contains("ISP mismatch")) {
                    postState(16, "Wrong ISP network to perform test");
                } else {
                    postState(12, "Server is NULL");
                }
            } catch (Exception unused) {
            }
            this.testThread = null;
            return;
        }
        // Code 17 has no case in notifyListener, so the listener is not called for an empty list.
        List<Server> body = response.body();
        if (body == null || body.isEmpty()) {
            postState(17, "No servers");
            this.testThread = null;
            return;
        }
        // The best server is chosen from the fetched list only when no server was given to the
        // constructor.
        if (this.server == null) {
            Server bestServer = RoamingDetector.selectBestServer(this.context, body);
            if (bestServer == null) {
                postState(12, "Server is NULL");
                this.testThread = null;
                return;
            }
            this.server = bestServer;
        } else {
            // A preset server takes the caller's IP and ISP from the first entry of the list.
            this.server.UserIP = body.get(0).UserIP;
            this.server.UserISP = body.get(0).UserISP;
        }
        // The packet-loss test runs alongside ping, download and upload. It is stopped after the
        // result is built, or when the run ends early, and its values are added only when a
        // result exists. The outdoor detector is stopped alongside it.
        PacketLossTest.startTest(this.context, this.server.Domain, 250, 2112);
        // The detector runs during the whole measurement. Its status goes into the result, and it
        // is stopped on every exit from here on.
        if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
            EDebug.l("Outdoor detection: enabled");
            OutdoorDetector.getInstance(this.context).start();
        }
        // The first of two stop checks around the ping stage. A stop here posts code 9 before any
        // ping is sent.
        if (this.stopRequested) {
            this.state = 9;
            postState(9, "'stop threads' action. before PING stage");
            PacketLossTest.stopTest();
            if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
                OutdoorDetector.getInstance(this.context).stop();
            }
            this.testThread = null;
            return;
        }
        // Taken just before ping, so the result length covers ping, download and upload.
        this.testStartTime = System.currentTimeMillis();
        // runPingTest posts its own code 9 message on failure, so only cleanup happens here.
        if (!runPingTest()) {
            PacketLossTest.stopTest();
            if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
                OutdoorDetector.getInstance(this.context).stop();
            }
            this.testThread = null;
            return;
        }
        if (this.stopRequested) {
            this.state = 9;
            postState(9, "'stop threads' action. after PING stage");
            PacketLossTest.stopTest();
            if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
                OutdoorDetector.getInstance(this.context).stop();
            }
            this.testThread = null;
            return;
        }
        // The running flag is set only after ping succeeds. It is cleared when download or upload
        // fails and at the end of run.
        NetworkUtils.setTestRunning(this.context, true);
        // Waits up to 25 × 100 ms = 2.5 s for UPnP initialisation, so the stats requests during
        // the transfers can be answered.
        for (int i = 0; i < 25 && !upnpProbe.isInitFinished(); i++) {
            NetworkUtils.sleep(100L);
        }
        // The Wi-Fi and gateway-ping threads start only on Wi-Fi. The cell-info thread and the
        // phone-state listener start on any connection.
        startWifiThread();
        startRouterPingThread();
        startCellInfoThread();
        startPhoneStateListener();
        // Gives the helper threads half a second to start before the app's byte counter baseline
        // is read.
        NetworkUtils.sleep(500L);
        // The app's received-byte total before download. Only the change over the stage is used,
        // as a second measure of the test's own traffic.
        double rxMegabytes = getRxMegabytes();
        // Asks the router for its counters. The reply comes back through a callback that fills
        // upnpStats[0], and nothing here waits for it.
        fetchUpnpStats(0);
        long downloadStartTime = System.currentTimeMillis();
        ArrayList<Long> downloadSamples = new ArrayList<>();
        // Single-thread mode forces one download thread and ignores the configured count.
        int downloadThreadsCount = NetworkUtils.isSingleThreadMode(this.context, this.telephonyManager) ? 1 : this.testOptions.getDownloadThreadsCount();
        // On failure runDownloadTest has already posted code 9. Here the helpers are stopped and
        // the running flag is cleared.
        if (!runDownloadTest(downloadThreadsCount, downloadSamples)) {
            PacketLossTest.stopTest();
            if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
                OutdoorDetector.getInstance(this.context).stop();
            }
            this.testThread = null;
            NetworkUtils.setTestRunning(this.context, false);
            finishTest();
            return;
        }
        // Wall-clock time from before the threads start to the end of the stage. It is the divisor
        // for the download cross-traffic rate.
        long downloadDuration = System.currentTimeMillis() - downloadStartTime;
        // MB this app received during download according to TrafficStats, compared later with the
        // test's own count.
        double downloadAppMegabytes = getRxMegabytes() - rxMegabytes;
        fetchUpnpStats(1);
        // A pause between stages before the upload baselines are read.
        NetworkUtils.sleep(500L);
        double txMegabytes = getTxMegabytes();
        fetchUpnpStats(2);
        long uploadStartTime = System.currentTimeMillis();
        ArrayList<Long> uploadSamples = new ArrayList<>();
        // Uses the same single-thread rule as download. The speed-test type chooses the transfer
        // thread class inside runUploadTest.
        int uploadThreadsCount = NetworkUtils.isSingleThreadMode(this.context, this.telephonyManager) ? 1 : this.testOptions.getUploadThreadsCount();
        if (!runUploadTest(uploadThreadsCount, uploadSamples, this.testOptions.getSpeedTestType())) {
            PacketLossTest.stopTest();
            if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
                OutdoorDetector.getInstance(this.context).stop();
            }
            this.testThread = null;
            NetworkUtils.setTestRunning(this.context, false);
            finishTest();
            return;
        }
        // Upload duration in ms, used as the divisor for the upload cross-traffic rate.
        long uploadDuration = System.currentTimeMillis() - uploadStartTime;
        double uploadAppMegabytes = getTxMegabytes() - txMegabytes;
        fetchUpnpStats(3);
        // The phone-state listener keeps running until finishTest at the end of run. The other
        // three helpers stop here so their samples cover only the transfers.
        stopWifiThread();
        stopRouterPingThread();
        stopCellInfoThread();
        NetworkUtils.sleep(500L);
        // Each RSSI value becomes a level from 0 to 10 with 11 levels, so the deviation is
        // computed on levels and not on dBm.
        ArrayList<Double> rssiLevels = new ArrayList<>();
        for (Integer rssi : this.rssiSamples) {
            rssiLevels.add(Double.valueOf(WifiManager.calculateSignalLevel(rssi.intValue(), 11)));
        }
        double linkSpeedDeviation = NetworkUtils.getPercentDeviation(this.linkSpeedSamples);
        double rssiDeviation = NetworkUtils.getPercentDeviation(rssiLevels);
        EDebug.l("=== linkSpeedPercentDeviation: " + NetworkUtils.round(linkSpeedDeviation, 2) + "% | RSSISignalPercentDeviation: " + NetworkUtils.round(rssiDeviation, 2) + "%");
        // With the threshold at 15, a deviation of 20% in either series sets unstableWifi and
        // posts code 15, which reaches onTestWarning.
        if (linkSpeedDeviation > this.wifiDeviationThreshold || rssiDeviation > this.wifiDeviationThreshold) {
            this.unstableWifi = true;
            postState(15, "Your wi-fi is unstable at the moment");
        }
        // Taken after upload and the helper stop, so the result length runs from just before ping
        // to here.
        this.testEndTime = System.currentTimeMillis();
        // These stay null if any step in the block below throws. The builder then gets null
        // cross-traffic fields and the report leaves them out.
        Float uploadCrossTrafficMb = null;
        Float uploadCrossTrafficMbps = null;
        Float downloadCrossTrafficMbps = null;
        Float downloadCrossTrafficMb = null;
        try {
            // Router byte-counter difference for the download window, converted to MB by dividing
            // by 1024 twice.
            double routerDownloadMb = (this.upnpStats[1] - this.upnpStats[0]) / 1024.0d / 1024.0d;
            double downloadSeconds = downloadDuration / 1000.0d;
            EDebug.l("DL -> Router MB: " + routerDownloadMb + " | Test MB: " + this.downloadTransferredMb + " | TS_App: " + downloadAppMegabytes + " | Time: " + downloadSeconds);
            double routerUploadMb = (this.upnpStats[3] - this.upnpStats[2]) / 1024.0d / 1024.0d;
            double uploadSeconds = uploadDuration / 1000.0d;
            EDebug.l("UL -> Router MB: " + routerUploadMb + " | Test MB: " + this.uploadTransferredMb + " | TS_App: " + uploadAppMegabytes + " | Time: " + uploadSeconds);
            downloadCrossTrafficMb = (this.upnpStats[1] - this.upnpStats[0]) / 1024.0f / 1024.0f;
            uploadCrossTrafficMb = (this.upnpStats[3] - this.upnpStats[2]) / 1024.0f / 1024.0f;
            // The larger of the test's own count and the TrafficStats delta is taken as the test's
            // traffic, so the remainder does not overstate other traffic.
            double downloadTestMb = Math.max(this.downloadTransferredMb, downloadAppMegabytes);
            double uploadTestMb = Math.max(this.uploadTransferredMb, uploadAppMegabytes);
            // Router traffic beyond what the test itself transferred
            downloadCrossTrafficMbps = (float) ((downloadCrossTrafficMb.floatValue() - downloadTestMb) * 8.0d / downloadSeconds);
            // Example: router counters rose by 60 MB during a 10 s upload and the test sent 50 MB,
            // so (60 − 50) × 8 / 10 = 8 Mbps of other upload traffic.
            uploadCrossTrafficMbps = (float) ((uploadCrossTrafficMb.floatValue() - uploadTestMb) * 8.0d / uploadSeconds);
            // Rates are rounded to 2 decimals and volumes to 4 before they go into the result.
            downloadCrossTrafficMbps = NetworkUtils.round(downloadCrossTrafficMbps.floatValue(), 2);
            uploadCrossTrafficMbps = NetworkUtils.round(uploadCrossTrafficMbps.floatValue(), 2);
            downloadCrossTrafficMb = NetworkUtils.round(downloadCrossTrafficMb.floatValue(), 4);
            uploadCrossTrafficMb = NetworkUtils.round(uploadCrossTrafficMb.floatValue(), 4);
        } catch (Exception e) {
            EDebug.l(e);
        }
        // A negative rate means the router counted less than the test sent. That happens, for
        // example, when no Wi-Fi stats were read and the counters stayed at zero. The value
        // becomes null instead.
        if (downloadCrossTrafficMbps != null && downloadCrossTrafficMbps < 0.0f) {
            EDebug.l("# downloadCrossTrafficMbps -> downloadCrossTrafficMbps < 0");
            downloadCrossTrafficMbps = null;
        }
        if (uploadCrossTrafficMbps != null && uploadCrossTrafficMbps < 0.0f) {
            EDebug.l("# uploadCrossTrafficMbps -> uploadCrossTrafficMbps < 0");
            uploadCrossTrafficMbps = null;
        }
        // Example: a 100 Mbps download with 12 Mbps of other traffic is over 10%, so crossTraffic
        // is set and code 15 posts a warning.
        if (downloadCrossTrafficMbps != null && downloadCrossTrafficMbps.floatValue() > this.downloadMbps * 0.1d) {
            this.crossTraffic = true;
            postState(15, "Heavy use on your local network (download)");
        }
        if (uploadCrossTrafficMbps != null && uploadCrossTrafficMbps.floatValue() > this.uploadMbps * 0.1d) {
            this.crossTraffic = true;
            postState(15, "Heavy use on your local network (upload)");
        }
        EDebug.l("downloadCrossTrafficMbps -> " + downloadCrossTrafficMbps);
        EDebug.l("uploadCrossTrafficMbps -> " + uploadCrossTrafficMbps);
        EDebug.l("UPnP stats errors -> " + this.upnpErrors);
        String deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;
        List<SCellInfo> cellInfoList = new ArrayList<>();
        // The first per-SIM state is the fallback. The loop replaces it with the state whose
        // subscription matches the default data SIM.
        List<PState> pStatePerSIMList = PState.getPStatePerSIMList(this.context);
        PState activeState = pStatePerSIMList.get(0);
        try {
            // Each state is refreshed before its cell info is read. An exception ends the loop
            // silently, and the list keeps the entries gathered before it.
            for (PState pState : pStatePerSIMList) {
                if (this.defaultDataSubId != null && pState.subscriptionId == this.defaultDataSubId.intValue()) {
                    activeState = pState;
                }
                pState.generateNewState(this.context);
                cellInfoList.add(pState.getSCellInfo());
            }
        } catch (Exception unused) {
        }
        String activeConnection = activeState.tActiveConnection;
        CellCoverageInfo cellCoverageInfo = new CellCoverageInfo();
        // Fields are filled in order. If one throws, the later ones keep their defaults.
        try {
            cellCoverageInfo.signalLevel = activeState.getSignalLevel();
            cellCoverageInfo.signalQuality = activeState.getSignalQuality();
            cellCoverageInfo.lac = activeState.getLac();
            cellCoverageInfo.snr = activeState.SNR;
            cellCoverageInfo.pci = activeState.tServingCellInfo.getPCI();
            cellCoverageInfo.channelNumber = activeState.tServingCellInfo.getChannelNumber();
            cellCoverageInfo.cellId = activeState.tServingCellInfo.getCellId();
            cellCoverageInfo.mcc = activeState.tServingCellInfo.getMCC();
            cellCoverageInfo.mnc = activeState.tServingCellInfo.getMNC();
        } catch (Exception unused) {
        }
        int connectionType;
        // Wi-Fi is reported as connection type -1. On cellular the network type of the active SIM
        // is used, and an override type above 2 is reported as NR with the label "5G".
        if (NetworkUtils.isWifiConnected(this.context)) {
            connectionType = -1;
        } else {
            connectionType = activeState.tNetworkType;
            Integer overrideNetworkType = NetworkUtils.getOverrideNetworkType(this.telephonyManager);
            if (overrideNetworkType != null && overrideNetworkType.intValue() > 2) {
                connectionType = TelephonyManager.NETWORK_TYPE_NR;
                activeConnection = "5G";
            }
        }
        // With no known location, latitude and longitude stay 0 and the city stays null.
        Location bestLastLocation = LocationProvider.getInstance(this.context).getBestLastLocation();
        double latitude = 0.0d;
        double longitude = 0.0d;
        String cityName = null;
        if (bestLastLocation != null) {
            try {
                latitude = bestLastLocation.getLatitude();
                longitude = bestLastLocation.getLongitude();
                cityName = GeoUtils.getCityName(this.context, bestLastLocation, true);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
        // The sample lists are passed as they are, so the result holds the same list objects that
        // the helper threads filled.
        SpeedTestResult.Builder builder = new SpeedTestResult.Builder(this.context).date(new Date()).targetServer(this.server).indoorOutdoorStatus(OutdoorDetector.getStatus()).setUserIP(this.server.UserIP).setUserISP(this.server.UserISP).cellCoverageInfo(cellCoverageInfo).ping(this.ping).downloadSpeed((float) this.downloadMbps).uploadSpeed((float) this.uploadMbps).length(this.testEndTime - this.testStartTime).latitude(latitude).longitude(longitude).downloadTransferredMb(this.downloadTransferredMb).uploadTransferredMb(this.uploadTransferredMb).downloadSamples(downloadSamples).uploadSamples(uploadSamples).pingToRouterSamples(this.pingToRouterSamples).linkSpeedSamples(this.linkSpeedSamples).RSSISamples(this.rssiSamples).downloadCrossTrafficSpeed(downloadCrossTrafficMbps).uploadCrossTrafficSpeed(uploadCrossTrafficMbps).downloadCrossTrafficTransferredMb(downloadCrossTrafficMb).uploadCrossTrafficTransferredMb(uploadCrossTrafficMb).crossTrafficStatsErrors(this.upnpErrors).downloadThreadsUsed(this.downloadThreadsUsed).uploadThreadsUsed(this.uploadThreadsUsed).testOptions(this.testOptions).jitter((int) this.jitter).preTestPingSamples(this.preTestPingSamples).downloadUsedThreadSamples(this.downloadUsedThreadSamples).uploadUsedThreadSamples(this.uploadUsedThreadSamples).deviceInfo(deviceInfo).connectionType(connectionType).connectionTypeHuman(activeConnection).cityName(cityName).cellInfoList(cellInfoList);
        // Packet loss is read while the test is still running, and its fields are added only when
        // it produced a result.
        PacketLossResult packetLoss = PacketLossTest.getPacketLoss();
        if (packetLoss != null) {
            builder.packetLoss(packetLoss.packetLoss).packetLossUL(packetLoss.packetLossUL).packetLossDL(packetLoss.packetLossDL);
        }
        // Stored before the stop calls below, so code 8 hands the listener the same object the
        // report thread reads.
        lastResult = builder.build();
        PacketLossTest.stopTest();
        if (AppSettings.getInstance(this.context).isOutdoorDetectionEnabled()) {
            OutdoorDetector.getInstance(this.context).stop();
        }
        this.state = 8;
        postState(8, lastResult);
        // The report makes blocking network and location calls, so it runs on its own thread. The
        // listener already has the result by then.
        if (this.testOptions.isSendResultsToBradaNia()) {
            new Thread(() -> {
                try {
                    EDebug.l("Sending result thread STARTED!");
                    SpeedTestResult result = lastResult;
                    if (result != null) {
                        // poorDominance is cloned at this point in the new thread. The two
                        // phone-state maps are passed as they are and copied inside
                        // prepareDataForLogs.
                        prepareDataForLogs(this.context, result, this.poorDominance.clone(), this.serviceStateMap, this.signalStrengthsMap, this.signalStrengthValues);
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
                EDebug.l("Sending result thread FINISHED!");
            }).start();
        }
        // Clearing testThread lets startTest begin a new run while the report thread may still be
        // sending.
        this.testThread = null;
        finishTest();
        NetworkUtils.setTestRunning(this.context, false);
    }

    /**
     * Stops all four helpers. Each stop method checks for a thread that never started, so this is
     * called on failure paths too. Exceptions are ignored so cleanup cannot break the exit.
     */
    private void finishTest() {
        try {
            stopPhoneStateListener();
            stopWifiThread();
            stopRouterPingThread();
            stopCellInfoThread();
        } catch (Exception unused) {
        }
    }

    /**
     * TrafficStats gives the running total of bytes received by this app's uid. Callers take the
     * difference of two readings, so only the change matters. An exception gives 0.
     */
    private double getRxMegabytes() {
        try {
            long uidRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            return uidRxBytes / 1024.0d / 1024.0d;
        } catch (Exception e) {
            EDebug.l(e);
            return 0.0d;
        }
    }

    /**
     * The send-side twin of getRxMegabytes, used to measure the app's own upload traffic.
     */
    private double getTxMegabytes() {
        try {
            long uidTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            return uidTxBytes / 1024.0d / 1024.0d;
        } catch (Exception e) {
            EDebug.l(e);
            return 0.0d;
        }
    }

    /**
     * Off Wi-Fi nothing is requested and the slot stays 0, which later makes the cross-traffic
     * value negative and null. The probe's single callback is replaced on each call, so only the
     * latest request's handler is active.
     */
    private void fetchUpnpStats(final int index) {
        if (!NetworkUtils.isWifiConnected(this.context)) {
            return;
        }
        UPnPProbe.ResultCallback resultCallback = new UPnPProbe.ResultCallback() {
            @Override
            public void onResult(int key, Object value) {
                EDebug.l("getUPnPStats:: index:" + index + " | key:" + key + " | value: " + value);
                // Slots 0 and 1 take the key-100 counter and slots 2 and 3 the key-200 counter. A
                // reply is stored only in the slot of the request that set this callback.
                if (((index == 0 || index == 1) && key == 100) || ((index == 2 || index == 3) && key == 200)) {
                    SpeedTestRunner.this.upnpStats[index] = Long.valueOf(value.toString());
                } else if (key == 300) {
                    SpeedTestRunner.this.upnpErrors = SpeedTestRunner.this.upnpErrors + value;
                }
            }
        };
        upnpProbe.setCallback(resultCallback);
        upnpProbe.requestStats();
    }

    /**
     * Only on Wi-Fi. The gateway address comes from DHCP info, and the ping runs as an external
     * process whose output lines are parsed as they arrive.
     */
    private void startRouterPingThread() {
        if (!NetworkUtils.isWifiConnected(this.context)) {
            return;
        }
        this.routerPingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SpeedTestRunner.this.routerPingRunning = true;
                // Covers both transfer stages plus 2 s. For example, 10000 ms download and 10000
                // ms upload give (10000 + 10000 + 2000) / 1000 = 22 s.
                int durationSeconds = (SpeedTestRunner.this.testOptions.getDownloadTimeMs() + SpeedTestRunner.this.testOptions.getUploadTimeMs() + 2000) / 1000;
                String gateway = Formatter.formatIpAddress(((WifiManager) SpeedTestRunner.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().gateway);
                try {
                    // One 32-byte probe per second with numeric output, stopping after
                    // durationSeconds. The same limit is also enforced below with endTime.
                    String command = "ping -i 1 -n -s 32 -t 128 -w " + durationSeconds + " -W 10 -v " + gateway;
                    EDebug.l("SpeedTest:startPingThread: %s", command);
                    Process exec = Runtime.getRuntime().exec(command);
                    EDebug.l("Ping process after exec() | " + exec.toString());
                    long endTime = System.currentTimeMillis() + durationSeconds * 1000;
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
                    EDebug.l("Ping process after process.getInputStream()");
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        // Reading ends at end of output, at the deadline, or when the stop flag is
                        // cleared. The return still runs the finally block that clears the flag.
                        if (readLine == null || System.currentTimeMillis() >= endTime || !SpeedTestRunner.this.routerPingRunning) {
                            return;
                        }
                        try {
                            // Only reply lines that carry "time=" are used, and header and summary
                            // lines are skipped. A line that fails to parse is logged and reading
                            // goes on.
                            if (!readLine.isEmpty() && !readLine.contains("statistics") && !readLine.contains("min/avg/max/mdev") && !readLine.contains("bytes of data.") && !readLine.contains(" packets transmitted, ") && readLine.contains("time=")) {
                                int timeIndex = readLine.lastIndexOf("time=");
                                int msIndex = readLine.lastIndexOf("ms");
                                if (timeIndex >= 0 && msIndex >= 0) {
                                    // For "time=12.3 ms" the substring is "12.3 ". Double.valueOf
                                    // ignores the trailing space and gives 12.3.
                                    String time = readLine.substring(timeIndex + 5, msIndex);
                                    SpeedTestRunner.this.pingToRouterSamples.add(Double.valueOf(time));
                                }
                            }
                        } catch (Exception e) {
                            EDebug.l(e);
                        }
                    }
                } catch (Exception e2) {
                    EDebug.l(e2);
                } finally {
                    SpeedTestRunner.this.routerPingRunning = false;
                }
            }
        });
        this.routerPingThread.start();
    }

    /**
     * Runs the listener on its own looper thread, so telephony callbacks do not need the test
     * thread or the main thread. The looper is saved so stopPhoneStateListener can end the loop.
     */
    private void startPhoneStateListener() {
        this.phoneStateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                SpeedTestRunner.this.phoneStateLooper[0] = Looper.myLooper();
                SpeedTestRunner.this.phoneStateListener = new PhoneStateListener() {
                    // Runs on the phone-state thread. A null state is ignored and any exception is
                    // logged, so a bad state cannot end the looper.
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        super.onServiceStateChanged(serviceState);
                        if (serviceState != null) {
                            try {
                                if (!NetworkUtils.hash(SpeedTestRunner.this.serviceStateMap.toString()).contentEquals(SpeedTestRunner.this.serviceStateHash)) {
                                    SpeedTestRunner.this.serviceStateMap.put(System.currentTimeMillis(), serviceState.toString());
                                    SpeedTestRunner.this.serviceStateHash = NetworkUtils.hash(SpeedTestRunner.this.serviceStateMap.toString());
                                }
                            } catch (Exception e) {
                                EDebug.l(e);
                            }
                        }
                    }

                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // signalStrengthValues gets every reading before the null and duplicate
                        // checks.
                        super.onSignalStrengthsChanged(signalStrength);
                        try {
                            SpeedTestRunner.this.signalStrengthValues.insertSignalStrengthValue(signalStrength);
                            // Consecutive identical readings are stored once. For readings A, A, B
                            // the map gets two entries, one for A and one for B.
                            if (signalStrength != null && !NetworkUtils.hash(signalStrength.toString()).contentEquals(SpeedTestRunner.this.signalStrengthHash)) {
                                SpeedTestRunner.this.signalStrengthsMap.put(System.currentTimeMillis(), signalStrength.toString());
                                SpeedTestRunner.this.signalStrengthHash = NetworkUtils.hash(signalStrength.toString());
                            }
                        } catch (Exception e) {
                            EDebug.l(e);
                        }
                    }
                };
                // Registers for service-state and signal-strength changes. Looper.loop then blocks
                // this thread until stopPhoneStateListener quits the looper.
                SpeedTestRunner.this.telephonyManager.listen(SpeedTestRunner.this.phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                Looper.loop();
            }
        });
        this.phoneStateThread.start();
    }

    /**
     * Records cell info once per second on any connection. An interrupt during the sleep throws,
     * and the catch ends the loop. An interrupt between rounds ends it at the loop check.
     */
    private void startCellInfoThread() {
        this.cellInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        CellInfoRecorder.record(PCellInfo.getCellListSupportBGAndroid10(SpeedTestRunner.this.context, SpeedTestRunner.this.telephonyManager), SpeedTestRunner.this.poorDominance);
                        Thread.sleep(1000L);
                    }
                } catch (Exception unused) {
                }
            }
        });
        this.cellInfoThread.start();
    }

    /**
     * Runs only on Wi-Fi. The running flag is set inside the new thread, and stopWifiThread clears
     * it.
     */
    private void startWifiThread() {
        if (!NetworkUtils.isWifiConnected(this.context)) {
            return;
        }
        this.wifiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SpeedTestRunner.this.wifiSamplingRunning = true;
                    // Loops once per second until stopWifiThread clears the flag or interrupts the
                    // sleep. Link speed and RSSI are read fresh each round, and a null link speed
                    // is skipped.
                    while (SpeedTestRunner.this.wifiSamplingRunning) {
                        WifiInfo connectionInfo = ((WifiManager) SpeedTestRunner.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                        // A null link speed is skipped, but the RSSI is still stored, so the two
                        // lists can differ in length.
                        Integer wifiLinkSpeed = ProbeCommands.getWifiLinkSpeed(SpeedTestRunner.this.context);
                        if (wifiLinkSpeed != null) {
                            SpeedTestRunner.this.linkSpeedSamples.add(Double.valueOf(wifiLinkSpeed.doubleValue()));
                        }
                        SpeedTestRunner.this.rssiSamples.add(Integer.valueOf(connectionInfo.getRssi()));
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        });
        this.wifiThread.start();
    }

    /**
     * Clears the flag that the read loop checks after each output line, then interrupts the
     * thread.
     */
    private void stopRouterPingThread() {
        this.routerPingRunning = false;
        Thread thread = this.routerPingThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Interrupting is the only stop signal, and it ends the loop through the interrupted sleep or
     * the loop check.
     */
    private void stopCellInfoThread() {
        Thread thread = this.cellInfoThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Clearing the flag ends the loop at its next check. The interrupt wakes the one-second sleep
     * so the thread ends without waiting.
     */
    private void stopWifiThread() {
        this.wifiSamplingRunning = false;
        Thread thread = this.wifiThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Unregisters the listener, then quits the looper so Looper.loop returns and the thread ends.
     * If the listener was never started, the quit throws and the exception is only logged.
     */
    private void stopPhoneStateListener() {
        try {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.phoneStateListener = null;
            this.phoneStateLooper[0].quit();
        } catch (Exception e) {
            EDebug.l(e);
        }
        try {
            Thread thread = this.phoneStateThread;
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e2) {
            EDebug.l(e2);
        }
    }

    /**
     * Measures latency to the server domain. ping is the minimum sample in ms, or -1 when no reply
     * came. Jitter comes from the same samples and is truncated to int when posted. A lost
     * connection or a failed ping posts the interrupted state and returns false.
     */
    protected boolean runPingTest() {
        // Code 2 calls onPingStarted. Any exception during the stage is reported as code 9 "Ping
        // failed".
        try {
            EDebug.l("runPingTest:begin");
            this.state = 2;
            postState(2, true);
            PingResult pingResult;
            // Protocol 1 uses a different NetworkTester.ping overload from the default. Both
            // results supply the sample array and the minimum.
            if (this.testOptions.getPingProtocol() == 1) {
                pingResult = NetworkTester.ping(this.server.Domain, Integer.valueOf(10), 200L);
            } else {
                pingResult = NetworkTester.ping(this.server.Domain, 10, 2, 5, 0.2d);
            }
            this.preTestPingSamples = new ArrayList<>(pingResult.array);
            EDebug.l("SpeedTest::runPingTest():Ping array: " + Arrays.toString(this.preTestPingSamples.toArray()));
            // With no replies, ping is reported as -1 instead of the minimum.
            if (this.preTestPingSamples.isEmpty()) {
                this.ping = -1;
            } else {
                this.ping = (int) pingResult.min;
            }
            this.jitter = NetworkUtils.calculateJitter(this.preTestPingSamples);
            EDebug.l("SpeedTest::runPingTest():Ping: " + this.ping);
            EDebug.l("SpeedTest::runPingTest():Jitter: " + this.jitter);
            // The connection is checked after the ping, so the stage fails if the device went
            // offline even when replies came back.
            if (NetworkUtils.isConnected(this.context)) {
                this.state = 3;
                // Code 3 sends ping and truncated jitter as an Integer[2], which notifyListener
                // unpacks for onPingFinished.
                Integer[] pingAndJitter = {this.ping, (int) this.jitter};
                postState(this.state, pingAndJitter);
            } else {
                this.state = 9;
                postState(9, "No connection. PING stage");
                return false;
            }
        } catch (Exception e) {
            EDebug.l(e);
            this.state = 9;
            postState(9, "Ping failed. PING stage");
            return false;
        }
        return true;
    }

    /**
     * Returns false after posting code 9 on a connection timeout, on lost connection or on a stop
     * request. Otherwise it sets downloadMbps, downloadTransferredMb and downloadThreadsUsed.
     * transferSamples gets the bytes of each interval.
     */
    protected boolean runDownloadTest(int threadCount, List<Long> transferSamples) {
        EDebug.l("runDownloadTest: %d", Integer.valueOf(threadCount));
        List<Long> speedSamples = new ArrayList<>();
        this.state = 4;
        postState(4, true);
        String url = this.server.Id != null && this.server.Id.intValue() == 0 ? this.server.CustomDownloadURL : this.server.Scheme + "://" + this.server.Domain + this.server.DownloadFolderPath + "image31.jpg";
        // The array holds every thread that may be used, but only threadCount threads start now.
        // For example, 4 initial and 2 additional threads give 6 slots.
        int maxThreads = this.testOptions.getAdditionalThreadsCount() + threadCount;
        DownloadThread[] downloadThreadArr = new DownloadThread[maxThreads];
        for (int i = 0; i < maxThreads; i++) {
            // Each thread gets its own random query id.
            downloadThreadArr[i] = new DownloadThread(i, url + "?getId=" + UUID.randomUUID().toString());
        }
        for (int i = 0; i < threadCount; i++) {
            downloadThreadArr[i].start();
        }
        // Waits until any started thread has received bytes. If the connection timeout passes
        // first, every thread is told to stop and code 9 is posted.
        long deadline = System.currentTimeMillis() + this.testOptions.getConnectionTimeoutMs();
        boolean connected = false;
        while (!connected) {
            for (int i = 0; i < threadCount; i++) {
                if (downloadThreadArr[i].getTransferredBytes() != 0L) {
                    connected = true;
                    break;
                }
                if (System.currentTimeMillis() > deadline) {
                    for (int j = 0; j < maxThreads; j++) {
                        downloadThreadArr[j].stopRequested = true;
                    }
                    this.state = 9;
                    postState(9, "Connection timeout. DOWNLOAD stage");
                    return false;
                }
            }
        }
        // The sliding window is cleared so samples from an earlier run do not affect this one.
        this.downloadSlidingWindow.clear();
        long startTime = System.currentTimeMillis();
        long lastSampleTime = startTime;
        long elapsed = 0L;
        long lastBytes = 0L;
        // elapsed is still 0 on the first pass, so the progress check in the loop below always
        // runs there.
        while (true) {
            try {
                // Every progress value divisible by 19 checks connectivity and stop requests
                if ((int) (elapsed * 100L / this.testOptions.getDownloadTimeMs()) % 19 == 0 && (!NetworkUtils.isConnected(this.context) || this.stopRequested)) {
                    // Stops every thread, including ones that never started, before reporting the
                    // interruption.
                    for (int i = 0; i < maxThreads; i++) {
                        downloadThreadArr[i].stopRequested = true;
                    }
                    this.state = 9;
                    postState(9, "No connection or 'stop threads' action. DOWNLOAD stage");
                    return false;
                }
                // Sleeps one sample interval. The bytes counted after it give one speed sample.
                NetworkUtils.sleep((long) this.testOptions.getDownloadSampleTimeMs());
                long sampleTime = System.currentTimeMillis();
                boolean allFinished = true;
                long totalBytes = 0L;
                // Only threads up to threadCount are summed. The stage counts as finished only
                // when all of them are finished.
                for (int i = 0; i < threadCount; i++) {
                    allFinished = allFinished && downloadThreadArr[i].isFinished();
                    totalBytes += downloadThreadArr[i].getTransferredBytes();
                }
                elapsed = sampleTime - startTime;
                // Bytes × 8 / ms is kbit/s, and the later division by 1000 gives Mbps. For
                // example, 12,500,000 bytes in 1000 ms gives 100,000, which is 100 Mbps.
                long averageSpeed = totalBytes * 8L / elapsed;
                long sampleBytes = totalBytes - lastBytes;
                // Speed of just the last interval, in the same kbit/s unit, from the byte
                // difference over the interval time.
                long sampleSpeed = 8L * sampleBytes / (sampleTime - lastSampleTime);
                speedSamples.add(Long.valueOf(sampleSpeed));
                transferSamples.add(Long.valueOf(sampleBytes));
                // Samples older than the window time are removed first, then the new sample is
                // added under the current time.
                if (this.testOptions.isValidSlidingWindow()) {
                    while (!this.downloadSlidingWindow.isEmpty() && System.currentTimeMillis() - this.downloadSlidingWindow.firstKey().longValue() > this.testOptions.getDownloadValidSlidingWindowTimeMs()) {
                        this.downloadSlidingWindow.remove(this.downloadSlidingWindow.firstKey());
                    }
                    this.downloadSlidingWindow.put(System.currentTimeMillis(), sampleSpeed);
                }
                long samplesSum = 0L;
                for (int i = 0; i < speedSamples.size(); i++) {
                    samplesSum += speedSamples.get(i).longValue();
                }
                // Takes the larger of the whole-stage average and the mean of all interval
                // samples. The mean uses integer division of longs.
                double speed = Math.max(averageSpeed, samplesSum / speedSamples.size()) / 1000.0d;
                if (this.testOptions.isValidSlidingWindow()) {
                    Iterator<Long> it = this.downloadSlidingWindow.keySet().iterator();
                    long windowSum = 0L;
                    while (it.hasNext()) {
                        windowSum += this.downloadSlidingWindow.get(it.next()).longValue();
                    }
                    // With the sliding window on, the live speed is the mean of the samples still
                    // inside the window, which replaces the value above.
                    speed = windowSum / this.downloadSlidingWindow.size() / 1000.0d;
                }
                // Example: with a limit of 50 Mbps, 2 threads and a speed of 120 Mbps, 120 / 50 =
                // 2.4 > 2, so a third thread is added if 3 is below maxThreads.
                if (speed / this.testOptions.getSpeedLimitForAdditionalThreadsMbps() > threadCount) {
                    int nextCount = threadCount + 1;
                    if (nextCount < maxThreads) {
                        threadCount = nextCount;
                    }
                    // Starts only threads still in state NEW, so threads that are already running
                    // are left as they are.
                    for (int i = 0; i < threadCount; i++) {
                        if (downloadThreadArr[i].getState() == Thread.State.NEW) {
                            downloadThreadArr[i].start();
                        }
                    }
                }
                this.downloadUsedThreadSamples.add(Integer.valueOf(threadCount));
                // Progress comes from elapsed time and can go past 100. notifyListener caps the
                // value it passes on.
                this.progress = (int) (100L * elapsed / this.testOptions.getDownloadTimeMs());
                // The live speed shown may change by at most 10% per sample, which keeps the
                // progress display steady.
                this.downloadMbps = smoothSpeed(this.downloadMbps, speed);
                // Code 10 carries progress, smoothed Mbps and MB received so far as a Double[3].
                postState(10, new Double[]{(double) this.progress, this.downloadMbps, totalBytes / 1024.0d / 1024.0d});
                // The loop goes on until the stage time has passed or every started thread has
                // finished. An exception also ends it and goes to the final step.
                if (elapsed < this.testOptions.getDownloadTimeMs() && !allFinished) {
                    lastSampleTime = sampleTime;
                    lastBytes = totalBytes;
                    continue;
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
            // The final total and the stop requests cover only threadCount threads. Threads past
            // that index were never started.
            long totalBytes = 0L;
            for (int i = 0; i < threadCount; i++) {
                totalBytes += downloadThreadArr[i].getTransferredBytes();
                downloadThreadArr[i].stopRequested = true;
            }
            samples.downloadSamplesOriginal = speedSamples;
            // The final speed is the mean of the sliced samples, not the smoothed live value. For
            // example, sliced samples 90000 and 110000 kbit/s give 100 Mbps.
            List<Long> slicedSamples = NetworkUtils.sliceSamples(speedSamples);
            this.filteredDownloadSamples.clear();
            this.filteredDownloadSamples.addAll(slicedSamples);
            samples.downloadSamplesSliced = slicedSamples;
            long slicedSum = 0L;
            for (int i = 0; i < slicedSamples.size(); i++) {
                slicedSum += slicedSamples.get(i).longValue();
            }
            double finalSpeed = slicedSum / slicedSamples.size() / 1000.0d;
            this.progress = 100;
            this.downloadTransferredMb = NetworkUtils.round(totalBytes / 1024.0d / 1024.0d, 4);
            this.downloadMbps = finalSpeed;
            this.state = 5;
            postState(5, Double.valueOf(finalSpeed));
            // Records how many threads were active at the end, after any growth during the stage.
            this.downloadThreadsUsed = threadCount;
            // A short pause before the caller reads the byte counters for the next stage.
            NetworkUtils.sleep(500L);
            EDebug.l("runDownloadTest:end");
            return true;
        }
    }

    /**
     * Has the same structure as runDownloadTest. The differences are that the thread class depends
     * on speedTestType, start waits until every thread is ready, new threads are added only from
     * 40% progress, and progress is capped at 99 until the end.
     */
    protected boolean runUploadTest(int threadCount, List<Long> uploadSamplesOriginal, int speedTestType) {
        EDebug.l("runUploadTest: %d", Integer.valueOf(threadCount));
        List<Long> speedSamples = new ArrayList<>();
        this.state = 6;
        postState(6, true);
        // A server with Id 0 uses its custom upload URL. Other servers build the URL from scheme,
        // domain, upload folder and server script.
        String url = this.server.Id != null && this.server.Id.intValue() == 0 ? this.server.CustomUploadURL : this.server.Scheme + "://" + this.server.Domain + this.server.UploadFolderPath + "upload." + this.server.Script;
        int maxThreads = this.testOptions.getAdditionalThreadsCount() + threadCount;
        TransferThread[] transferThreadArr = new TransferThread[maxThreads];
        // Type 0 builds URL-based threads, and types 1 and 2 build domain-based threads. Only
        // these three values fill the array.
        if (speedTestType == 0) {
            for (int i = 0; i < maxThreads; i++) {
                transferThreadArr[i] = new HttpDownloadThread(i, url + "?getId=" + UUID.randomUUID().toString());
            }
        } else if (speedTestType == 1) {
            for (int i = 0; i < maxThreads; i++) {
                transferThreadArr[i] = new DomainDownloadThread(i, this.server.Domain);
            }
        } else if (speedTestType == 2) {
            for (int i = 0; i < maxThreads; i++) {
                transferThreadArr[i] = new DomainUploadThread(i, this.server.Domain);
            }
        }
        for (int i = 0; i < threadCount; i++) {
            transferThreadArr[i].start();
        }
        // Busy-waits until every started thread reports ready. Transfer is then enabled on all of
        // them so they begin together.
        boolean allReady = false;
        while (!allReady) {
            allReady = true;
            for (int i = 0; i < threadCount; i++) {
                allReady = allReady && transferThreadArr[i].isReady();
            }
        }
        EDebug.l("SpeedTest::runUploadTest(): ALL THREADS ARE READY!");
        for (int i = 0; i < threadCount; i++) {
            transferThreadArr[i].setTransferEnabled(true);
        }
        // Uses the same connection wait as download, but threads are stopped with stopTransfer.
        long deadline = System.currentTimeMillis() + this.testOptions.getConnectionTimeoutMs();
        boolean connected = false;
        while (!connected) {
            for (int i = 0; i < threadCount; i++) {
                if (transferThreadArr[i].getTransferredBytes() != 0L) {
                    connected = true;
                    break;
                }
                if (System.currentTimeMillis() > deadline) {
                    for (int j = 0; j < maxThreads; j++) {
                        transferThreadArr[j].stopTransfer();
                    }
                    this.state = 9;
                    postState(9, "Connection timeout. UPLOAD stage");
                    return false;
                }
            }
        }
        // The sliding window is cleared so samples from an earlier run do not affect this one.
        this.uploadSlidingWindow.clear();
        long startTime = System.currentTimeMillis();
        double speed = 0.0d;
        long lastSampleTime = startTime;
        long elapsed = 0L;
        long lastBytes = 0L;
        while (true) {
            try {
                // Computed once per pass from the previous elapsed time. It is used both for the
                // stop check and for the 40% gate on new threads.
                int uploadProgress = (int) (elapsed * 100L / this.testOptions.getUploadTimeMs());
                // Every progress value divisible by 19 checks connectivity and stop requests
                if (uploadProgress % 19 == 0 && (!NetworkUtils.isConnected(this.context) || this.stopRequested)) {
                    // Stops every thread, including ones that never started, before reporting the
                    // interruption.
                    for (int i = 0; i < maxThreads; i++) {
                        transferThreadArr[i].stopTransfer();
                    }
                    this.state = 9;
                    postState(9, "No connection or 'stop threads' action. UPLOAD stage");
                    return false;
                }
                NetworkUtils.sleep((long) this.testOptions.getUploadSampleTimeMs());
                long sampleTime = System.currentTimeMillis();
                boolean allFinished = true;
                long totalBytes = 0L;
                for (int i = 0; i < threadCount; i++) {
                    allFinished = allFinished && transferThreadArr[i].isFinished();
                    totalBytes += transferThreadArr[i].getTransferredBytes();
                }
                elapsed = sampleTime - startTime;
                // Gives kbit/s, like the download loop. The division by 1000 below turns it into
                // Mbps.
                long averageSpeed = totalBytes * 8L / elapsed;
                long sampleBytes = totalBytes - lastBytes;
                long sampleSpeed = 8L * sampleBytes / (sampleTime - lastSampleTime);
                speedSamples.add(Long.valueOf(sampleSpeed));
                uploadSamplesOriginal.add(Long.valueOf(sampleBytes));
                if (this.testOptions.isValidSlidingWindow()) {
                    while (!this.uploadSlidingWindow.isEmpty() && System.currentTimeMillis() - this.uploadSlidingWindow.firstKey().longValue() > this.testOptions.getUploadValidSlidingWindowTimeMs()) {
                        this.uploadSlidingWindow.remove(this.uploadSlidingWindow.firstKey());
                    }
                    this.uploadSlidingWindow.put(System.currentTimeMillis(), sampleSpeed);
                }
                long samplesSum = 0L;
                for (int i = 0; i < speedSamples.size(); i++) {
                    samplesSum += speedSamples.get(i).longValue();
                }
                // The larger of the overall average and the mean interval sample. It is replaced
                // by the window mean when the sliding window is on.
                speed = Math.max(averageSpeed, samplesSum / speedSamples.size()) / 1000.0d;
                if (this.testOptions.isValidSlidingWindow()) {
                    Iterator<Long> it = this.uploadSlidingWindow.keySet().iterator();
                    long windowSum = 0L;
                    while (it.hasNext()) {
                        windowSum += this.uploadSlidingWindow.get(it.next()).longValue();
                    }
                    speed = windowSum / this.uploadSlidingWindow.size() / 1000.0d;
                }
                // Additional threads are only added from 40% progress on
                if (uploadProgress >= 40 && speed / this.testOptions.getSpeedLimitForAdditionalThreadsMbps() > threadCount) {
                    // Example: with a 10000 ms stage, the gate opens at elapsed 4000 ms. New
                    // threads start with transfer enabled at once, without the readiness wait used
                    // at the start.
                    int nextCount = threadCount + 1;
                    if (nextCount < maxThreads) {
                        threadCount = nextCount;
                        for (int i = 0; i < threadCount; i++) {
                            if (transferThreadArr[i].getState() == Thread.State.NEW) {
                                transferThreadArr[i].start();
                                transferThreadArr[i].setTransferEnabled(true);
                            }
                        }
                    }
                }
                // The cast applies to speed before the multiplications. For example, 25.7 Mbps
                // becomes 25, and 25 × 1024 × 8 × 2 = 409,600. The setting is static, so it
                // applies to all instances of that thread class.
                HttpDownloadThread.setChunkSize(Integer.valueOf((int) speed * 1024 * 8 * 2));
                this.uploadUsedThreadSamples.add(Integer.valueOf(threadCount));
                this.progress = (int) (100L * elapsed / this.testOptions.getUploadTimeMs());
                this.uploadMbps = smoothSpeed(this.uploadMbps, speed);
                // Held at 99 while running. The final post below sends 100 only when the stage
                // ends.
                if (this.progress > 99) {
                    this.progress = 99;
                }
                double transferredMb = totalBytes / 1024.0d / 1024.0d;
                postState(11, new Double[]{(double) this.progress, this.uploadMbps, transferredMb});
                // When the stage time is reached, every thread is stopped and the loop is treated
                // as finished.
                if (elapsed >= this.testOptions.getUploadTimeMs()) {
                    for (int i = 0; i < maxThreads; i++) {
                        transferThreadArr[i].stopTransfer();
                    }
                    allFinished = true;
                }
                if (allFinished) {
                    postState(11, new Double[]{100.0d, this.uploadMbps, transferredMb});
                    break;
                }
                lastSampleTime = sampleTime;
                lastBytes = totalBytes;
            } catch (Exception e) {
                // An exception ends the loop. The transferred bytes are still totalled and the
                // speed is still reported.
                EDebug.l(e);
                break;
            }
        }
        // Unlike download, the total covers all maxThreads threads. Every thread is stopped.
        long totalBytes = 0L;
        for (int i = 0; i < maxThreads; i++) {
            totalBytes += transferThreadArr[i].getTransferredBytes();
            transferThreadArr[i].stopTransfer();
        }
        samples.uploadSamplesOriginal = uploadSamplesOriginal;
        // Only type 2 replaces the speed with the mean of the sliced samples. Types 0 and 1 keep
        // the last value from the loop.
        if (speedTestType == 2) {
            List<Long> slicedSamples = NetworkUtils.sliceSamples(speedSamples);
            long slicedSum = 0L;
            for (int i = 0; i < slicedSamples.size(); i++) {
                slicedSum += slicedSamples.get(i).longValue();
            }
            speed = slicedSum / slicedSamples.size() / 1000.0d;
            samples.uploadSamplesSliced = slicedSamples;
        }
        this.progress = 100;
        this.uploadTransferredMb = NetworkUtils.round(totalBytes / 1024.0d / 1024.0d, 4);
        this.uploadMbps = speed;
        this.state = 7;
        postState(7, Double.valueOf(speed));
        this.uploadThreadsUsed = threadCount;
        NetworkUtils.sleep(500L);
        EDebug.l("runUploadTest:end");
        return true;
    }

    /**
     * Runs on the report thread. It builds one JSON object from device, network, location and
     * result data. An exception in the main block stops further fields, adds an ERROR entry, and
     * the partial object is still sent.
     */
    private void prepareDataForLogs(Context context, SpeedTestResult speedTestResult, SparseIntArray poorDominance, HashMap<Long, String> serviceStates, HashMap<Long, String> signalStrengths, SignalStrengthValues signalStrengthValues) {
        EDebug.l("SpeedTest:prepareDataForLogs - START");
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Version", "4.2.298|" + ProbeCommandsManager.getAppVersionName(context));
            int locationPriority = PreferenceStorage.getInstance(context).getLocationPriority();
            int locationAccuracy = PreferenceStorage.getInstance(context).getLocationAccuracy();
            long locationTimeout = PreferenceStorage.getInstance(context).getLocationTimeout();
            long locationMaxAge = PreferenceStorage.getInstance(context).getLocationMaxAge();
            // Asks for a fresh location with the stored priority, accuracy, timeout and maximum
            // age. The best last known location is used when that returns null.
            Location location = LocationProvider.getInstance(context).requestLocation(locationTimeout, locationPriority, locationAccuracy, locationMaxAge);
            if (location == null) {
                location = LocationProvider.getInstance(context).getBestLastLocation();
            }
            String osName = NetworkUtils.getOsName();
            DeviceInfoCollector.collect(context, jSONObject);
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetwork needs API 23. Bandwidth estimates are added only when
                // capabilities exist, and failures here are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (networkCapabilities != null) {
                        jSONObject.put("DownstreamBandwidth", networkCapabilities.getLinkDownstreamBandwidthKbps());
                        jSONObject.put("UpstreamBandwidth", networkCapabilities.getLinkUpstreamBandwidthKbps());
                    }
                }
            } catch (Exception unused) {
            }
            String countryCode = GeoUtils.getCountryCode(context, location);
            String cityName = GeoUtils.getCityName(context, location, true);
            String deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;
            String packageName = context.getPackageName();
            Boolean charging = NetworkUtils.isCharging(context);
            String networkTypeName = NetworkUtils.getNetworkTypeName(context, this.telephonyManager);
            Integer overrideNetworkType = NetworkUtils.getOverrideNetworkType(this.telephonyManager);
            String activeConnection = NetworkUtils.getActiveConnectionName(networkTypeName, overrideNetworkType);
            jSONObject.put("OverrideNetworkType", overrideNetworkType);
            jSONObject.put("isVpnActive", NetworkUtils.isVpnActive());
            if (charging != null) {
                jSONObject.put("Charging", charging.booleanValue() ? 1 : 0);
            }
            if (location != null) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("Latitude", NetworkUtils.round(location.getLatitude(), 5));
                locationJson.put("Longitude", NetworkUtils.round(location.getLongitude(), 5));
                locationJson.put("Accuracy", NetworkUtils.round((double) location.getAccuracy(), 2));
                locationJson.put("Provider", location.getProvider());
                locationJson.put("Altitude", NetworkUtils.round(location.getAltitude(), 5));
                locationJson.put("Speed", NetworkUtils.round((double) location.getSpeed(), 2));
                locationJson.put("Time", location.getTime());
                locationJson.put("LocationSeconds", LocationProvider.getLocationAgeSeconds(location));
                jSONObject.put("Location", locationJson);
            }
            // Country and city are added only when non-empty. A null location still gets passed to
            // the lookups.
            if (countryCode != null && !countryCode.isEmpty()) {
                jSONObject.put("CountryCode", countryCode);
            }
            if (cityName != null && !cityName.isEmpty()) {
                jSONObject.put("CityName", cityName);
            }
            if (!ProbeCommands.cloudflareInfo.isEmpty()) {
                jSONObject.put("CF", ProbeCommands.cloudflareInfo);
            }
            if (this.unstableWifi) {
                jSONObject.put("isUnstableWifi", true);
            }
            if (this.crossTraffic) {
                jSONObject.put("isCrossTraffic", true);
            }
            // Only the default data SIM's entry gets the phone-state maps and summary.
            // Signal-strength details need the config flag. The whole subscriptions object is
            // added whenever it is non-empty.
            JSONObject subscriptions = TelephonyHelper.getSubscriptionsJson(context);
            if (subscriptions != null && subscriptions.length() > 0) {
                Integer dataSubId = TelephonyHelper.getInstance().getDefaultDataSubId();
                if (dataSubId != null && subscriptions.has("subId_" + dataSubId)) {
                    JSONObject subscription = (JSONObject) subscriptions.get("subId_" + dataSubId);
                    try {
                        if (!serviceStates.isEmpty()) {
                            subscription.put("ServiceStateMap", NetworkUtils.mapToJson(new HashMap<>(serviceStates)));
                        }
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                    try {
                        Config config = PreferenceStorage.getInstance(context).getConfig();
                        if (!signalStrengths.isEmpty() && config != null && config.sendSignalStrengthDetails) {
                            subscription.put("SignalStrengthsMap", NetworkUtils.mapToJson(new HashMap<>(signalStrengths)));
                        }
                        subscription.put("SignalStrengthsSummary", signalStrengthValues.getJsonValue());
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                }
                jSONObject.put("Subscriptions", subscriptions);
            }
            // For a country the provider marks as restricted, the ID is reported as "NONE" instead
            // of the stored unique ID.
            String uniqueId = UniqueIdProvider.isRestrictedCountry(context, countryCode) ? "NONE" : PreferenceStorage.getInstance(context).getUniqueId();
            if (AppSettings.getInstance(context).isOutdoorDetectionEnabled()) {
                OutdoorDetector.appendInfo(context, location, jSONObject);
            }
            jSONObject.put("DownloadTransferredMb", speedTestResult.getDownloadTransferredMb());
            jSONObject.put("UploadTransferredMb", speedTestResult.getUploadTransferredMb());
            // Custom URLs and cross-traffic values are added only when set. Cross-traffic values
            // are null when negative or when their calculation threw.
            if (speedTestResult.getServer().CustomDownloadURL != null) {
                jSONObject.put("CustomServerDownloadURL", speedTestResult.getServer().CustomDownloadURL);
            }
            if (speedTestResult.getServer().CustomUploadURL != null) {
                jSONObject.put("CustomServerUploadURL", speedTestResult.getServer().CustomUploadURL);
            }
            if (speedTestResult.getDownloadCrossTrafficSpeed() != null) {
                jSONObject.put("DownloadCrossTrafficSpeed", speedTestResult.getDownloadCrossTrafficSpeed());
            }
            if (speedTestResult.getUploadCrossTrafficSpeed() != null) {
                jSONObject.put("UploadCrossTrafficSpeed", speedTestResult.getUploadCrossTrafficSpeed());
            }
            if (speedTestResult.getDownloadCrossTrafficTransferredMb() != null) {
                jSONObject.put("DownloadCrossTrafficMb", speedTestResult.getDownloadCrossTrafficTransferredMb());
            }
            if (speedTestResult.getUploadCrossTrafficTransferredMb() != null) {
                jSONObject.put("UploadCrossTrafficMb", speedTestResult.getUploadCrossTrafficTransferredMb());
            }
            if (speedTestResult.getCrossTrafficStatsErrors() != null && !speedTestResult.getCrossTrafficStatsErrors().isEmpty()) {
                jSONObject.put("CrossTrafficStatsErrors", speedTestResult.getCrossTrafficStatsErrors());
            }
            jSONObject.put("DownloadThreadsUsed", speedTestResult.getDownloadThreadsUsed());
            jSONObject.put("UploadThreadsUsed", speedTestResult.getUploadThreadsUsed());
            if (poorDominance.size() > 0) {
                jSONObject.put("PoorDominance", NetworkUtils.sparseArrayToJson(poorDominance));
            }
            // Each list becomes a pipe-joined string with a trailing pipe, so samples 1200 and
            // 1350 become "1200|1350|". Empty lists give empty strings, and those fields are left
            // out below.
            String preTestPing = "";
            for (Float sample : speedTestResult.getPreTestPingSamples()) {
                preTestPing = preTestPing + sample + "|";
            }
            String downloadSamples = "";
            for (Long sample : speedTestResult.getDownloadSamples()) {
                downloadSamples = downloadSamples + sample + "|";
            }
            String uploadSamples = "";
            for (Long sample : speedTestResult.getUploadSamples()) {
                uploadSamples = uploadSamples + sample + "|";
            }
            String linkSpeed = "";
            for (Double sample : speedTestResult.getLinkSpeedSamples()) {
                linkSpeed = linkSpeed + sample + "|";
            }
            String pingToRouter = "";
            for (Double sample : speedTestResult.getPingToRouterSamples()) {
                pingToRouter = pingToRouter + sample + "|";
            }
            String downloadUsedThreads = "";
            for (Integer sample : speedTestResult.getDownloadUsedThreadSamples()) {
                downloadUsedThreads = downloadUsedThreads + sample + "|";
            }
            String uploadUsedThreads = "";
            for (Integer sample : speedTestResult.getUploadUsedThreadSamples()) {
                uploadUsedThreads = uploadUsedThreads + sample + "|";
            }
            String rssi = "";
            String rssiLevels = "";
            for (Integer sample : speedTestResult.getRSSISamples()) {
                rssi = rssi + sample + "|";
                // RSSI is reported both raw and as levels from 0 to 10, matching the levels used
                // for the stability check.
                rssiLevels = rssiLevels + WifiManager.calculateSignalLevel(sample.intValue(), 11) + "|";
            }
            String filteredDownload = "";
            for (Long sample : this.filteredDownloadSamples) {
                filteredDownload = filteredDownload + sample + "|";
            }
            if (!filteredDownload.isEmpty()) {
                jSONObject.put("FilteredDownloadSamples", filteredDownload);
            }
            String filteredUpload = "";
            for (Long sample : this.filteredUploadSamples) {
                filteredUpload = filteredUpload + sample + "|";
            }
            if (!filteredUpload.isEmpty()) {
                jSONObject.put("FilteredUploadSamples", filteredUpload);
            }
            if (!downloadUsedThreads.isEmpty()) {
                jSONObject.put("DownloadUsedThreadSamples", downloadUsedThreads);
            }
            if (!uploadUsedThreads.isEmpty()) {
                jSONObject.put("UploadUsedThreadSamples", uploadUsedThreads);
            }
            if (!preTestPing.isEmpty()) {
                jSONObject.put("PreTestPingSamples", preTestPing);
            }
            if (!downloadSamples.isEmpty()) {
                jSONObject.put("DownloadSamples2", downloadSamples);
            }
            if (!uploadSamples.isEmpty()) {
                jSONObject.put("UploadSamples2", uploadSamples);
            }
            if (!linkSpeed.isEmpty()) {
                jSONObject.put("WifiLinkSpeedSamples", linkSpeed);
            }
            if (!pingToRouter.isEmpty()) {
                jSONObject.put("PingToRouterSamples", pingToRouter);
            }
            if (!rssi.isEmpty()) {
                jSONObject.put("WifiRSSISamples", rssi);
            }
            if (!rssiLevels.isEmpty()) {
                jSONObject.put("WifiRSSISamplesLevels", rssiLevels);
            }
            if (speedTestResult.getTestOptions() != null && speedTestResult.getTestOptions().getJsonObject().length() > 0) {
                jSONObject.put("TestOptions", speedTestResult.getTestOptions().getJsonObject());
            }
            String customerTag = PreferenceStorage.getInstance(context).getCustomerTag();
            if (customerTag != null && !customerTag.isEmpty()) {
                jSONObject.put("CustomerTag", customerTag);
            }
            String customerId = PreferenceStorage.getInstance(context).getCustomerId();
            if (customerId != null && !customerId.isEmpty()) {
                jSONObject.put("CustomerID", customerId);
            }
            Integer defaultSubId = TelephonyHelper.getInstance().getDefaultSubId();
            if (defaultSubId != null) {
                jSONObject.put("DefaultSubId", defaultSubId);
            }
            Integer defaultDataSubId = TelephonyHelper.getInstance().getDefaultDataSubId();
            if (defaultDataSubId != null) {
                jSONObject.put("DefaultDataSubId", defaultDataSubId);
            }
            Integer phoneCount = TelephonyHelper.getInstance().getPhoneCount(context);
            if (phoneCount != null) {
                jSONObject.put("PhoneCount", phoneCount);
            }
            NetworkUtils.appendDeviceState(context, jSONObject);
            jSONObject.put("MSISDN", PreferenceStorage.getInstance(context).getMsisdn());
            jSONObject.put("UserID", PreferenceStorage.getInstance(context).getUserId());
            jSONObject.put("BatteryLev", NetworkUtils.getBatteryLevel(context));
            jSONObject.put("AvailableRAM", NetworkUtils.getAvailableRam(context));
            jSONObject.put("TestID", speedTestResult.getTestUUID());
            jSONObject.put("Timestamp", speedTestResult.getDate().getTime());
            jSONObject.put("Brand", Build.BRAND);
            jSONObject.put("Device", Build.DEVICE);
            jSONObject.put("Hardware", Build.HARDWARE);
            jSONObject.put("BuildId", Build.ID);
            jSONObject.put("ActiveConnection", activeConnection);
            jSONObject.put("DeviceInfo", deviceInfo);
            jSONObject.put("PackageName", packageName);
            jSONObject.put("UniqueID", uniqueId);
            jSONObject.put("OSVersion", Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE);
            if (osName != null && !osName.isEmpty()) {
                jSONObject.put("OS", osName);
            }
            // A single pipe-separated key=value summary of the result. The server part is built in
            // its own try block, so a failure there keeps the rest.
            String testResult = "Time=" + speedTestResult.getDate().getTime() + "|PacketLoss=" + speedTestResult.getPacketLoss() + "|PacketLossUL=" + speedTestResult.getPacketLossUL() + "|PacketLossDL=" + speedTestResult.getPacketLossDL() + "|Ping=" + speedTestResult.getPing() + "|Jitter=" + speedTestResult.getJitter() + "|DownloadSpeed=" + speedTestResult.getDownloadSpeed() + "|UploadSpeed=" + speedTestResult.getUploadSpeed() + "|TestLength=" + speedTestResult.getLength();
            try {
                testResult = testResult + "|Domain=" + speedTestResult.getServer().Domain + "|Server=" + speedTestResult.getServer().printInfo() + "|ServerID=" + speedTestResult.getServer().Id + "|IP=" + speedTestResult.UserIP;
            } catch (Exception unused) {
            }
            // TestStatus is OK or ERROR depending on the result's own validity check.
            jSONObject.put("TestResult", speedTestResult.isValid() ? testResult + "|TestStatus=OK" : testResult + "|TestStatus=ERROR");
        } catch (Exception e) {
            try {
                jSONObject.put("ERROR", e.getMessage());
            } catch (JSONException e2) {
                EDebug.l(e2);
            }
            EDebug.l(e);
        }
        sendToLogS(context, jSONObject);
    }

    /**
     * The override URL wins over the settings URL. Sending to the built-in logger host also needs
     * the logs permission. Any status other than 200, or any exception, stores the JSON as a
     * "logS" backup record instead.
     */
    private void sendToLogS(Context context, JSONObject jSONObject) {
        String logsUrl = AppSettings.getInstance(context).getLogsUrl();
        String overrideUrl = ConfigUtils.getLogsUrlOverride(context);
        if (overrideUrl != null) {
            logsUrl = overrideUrl;
        }
        if (logsUrl.contains("logger.probe-api.example") && !AppSettings.getInstance(context).isLogsSendingAllowed()) {
            EDebug.l("SpeedTest::sendToLogS - permission denied");
            return;
        }
        EDebug.l("SpeedTest::sendToLogS: " + logsUrl);
        int code;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jSONObject.toString());
            String authToken = PreferenceStorage.getInstance(context).getAuthToken();
            // A non-blank auth token chooses the call overload that sends the token. An exception
            // in building or sending the request counts as status 0.
            code = !authToken.isBlank() ? ApiClient.getInstance().probeApi.sendLogs(logsUrl + "/logs", body, authToken).execute().code() : ApiClient.getInstance().probeApi.sendLogs(logsUrl + "/logs", body).execute().code();
        } catch (Exception e) {
            EDebug.l("Error send logS : " + e);
            code = 0;
        }
        // On success a broadcast marks the report as sent. The JSON goes in it only when debug
        // broadcast is on, and two counters are increased.
        if (code == 200) {
            EDebug.l("SpeedTest::sendToLogS:Success");
            Bundle bundle = new Bundle();
            bundle.putString("state", "ST_SENT");
            if (NetworkUtils.isDebugBroadcastEnabled(context)) {
                bundle.putString("data", jSONObject.toString());
            }
            DebugStatsManager.getInstance().increment(context, DebugStatsManager.EventType.LOG_S_SENT_RESULT);
            DebugStatsManager.getInstance().increment(context, DebugCounters.Counter.SENT_LOG_S);
            NetworkUtils.sendBroadcast(context, bundle);
        } else {
            try {
                EDebug.l("! SpeedTest::sendToLogs:BACKUP! -> " + jSONObject.toString());
                // A Backup time is added to the JSON before it is stored, so the saved record
                // shows when it was backed up.
                jSONObject.put("Backup", System.currentTimeMillis());
                BackupRecord backupRecord = new BackupRecord();
                backupRecord.timestamp = System.currentTimeMillis();
                backupRecord.type = "logS";
                backupRecord.data = jSONObject.toString();
                AppDatabase.getInstance(context).backupDao().insert(new BackupRecord[]{backupRecord});
                DebugStatsManager.getInstance().increment(context, DebugStatsManager.EventType.LOG_S_BACKUP_RESULT);
                DebugStatsManager.getInstance().increment(context, DebugCounters.Counter.DB_LOG_S);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
    }

    /**
     * Resends a stored record through the same URL and permission rules as sendToLogS. It returns
     * true only for HTTP 200 and writes no new backup, so the caller decides what happens to the
     * record.
     */
    public static boolean sendBackupToLogS(Context context, String record) {
        EDebug.l("SpeedTest:SendBackupToLogS - START");
        String logsUrl = AppSettings.getInstance(context).getLogsUrl();
        String overrideUrl = ConfigUtils.getLogsUrlOverride(context);
        if (overrideUrl != null) {
            logsUrl = overrideUrl;
        }
        if (logsUrl.contains("logger.probe-api.example") && !AppSettings.getInstance(context).isLogsSendingAllowed()) {
            EDebug.l("SpeedTest::sendToLogS - permission denied");
            return false;
        }
        EDebug.l("SpeedTest::sendToLogS: " + logsUrl);
        int code;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), record);
            String authToken = PreferenceStorage.getInstance(context).getAuthToken();
            code = !authToken.isBlank() ? ApiClient.getInstance().probeApi.sendLogs(logsUrl + "/logs", body, authToken).execute().code() : ApiClient.getInstance().probeApi.sendLogs(logsUrl + "/logs", body).execute().code();
        } catch (Exception e) {
            EDebug.l("Error send logS : " + e);
            code = 0;
        }
        return code == 200;
    }

    /**
     * Messages posted before startTest creates the handler are dropped. After that they reach
     * notifyListener on the main thread in the order they were posted.
     */
    private void postState(int code, Object data) {
        Message message = new Message();
        message.what = code;
        message.obj = data;
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Turns a state code and its data into a listener call. Codes 3, 10 and 11 carry arrays, 5 and
     * 7 carry a number read back from its text, and 8 carries the result. Any Throwable, including
     * one from the listener, is logged and not rethrown.
     */
    private void notifyListener(int code, Object data) {
        try {
            if (this.listener == null) {
                return;
            }
            String text = String.valueOf(data);
            switch (code) {
                case 1:
                    this.listener.onTestStarted();
                    break;
                case 2:
                    this.listener.onPingStarted();
                    break;
                case 3: {
                    Integer[] pingAndJitter = (Integer[]) data;
                    this.listener.onPingFinished(pingAndJitter[0], pingAndJitter[1]);
                    break;
                }
                case 4:
                    this.listener.onDownloadTestStarted();
                    break;
                case 5: {
                    this.listener.onDownloadTestFinished(Double.parseDouble(text));
                    break;
                }
                case 6:
                    this.listener.onUploadTestStarted();
                    break;
                case 7: {
                    this.listener.onUploadTestFinished(Double.parseDouble(text));
                    break;
                }
                case 8: {
                    this.listener.onTestFinished((SpeedTestResult) data);
                    break;
                }
                case 9:
                    EDebug.l("SpeedTestState.TEST_INTERRUPTED -> " + text);
                    this.listener.onTestInterrupted(text);
                    break;
                case 10: {
                    Double[] dArr = (Double[]) data;
                    int intValue = dArr[0].intValue();
                    double speed = NetworkUtils.round(dArr[1].doubleValue(), 2);
                    // Download progress can go past 100, so the value is capped before it reaches
                    // the listener.
                    int percent = intValue > 100 ? 100 : intValue;
                    double transferredMb = dArr[2];
                    this.listener.onDownloadTestProgress(percent, speed, transferredMb);
                    break;
                }
                case 11: {
                    Double[] dArr = (Double[]) data;
                    int intValue = dArr[0].intValue();
                    double speed = NetworkUtils.round(dArr[1].doubleValue(), 2);
                    int percent = intValue > 100 ? 100 : intValue;
                    double transferredMb = dArr[2];
                    this.listener.onUploadTestProgress(percent, speed, transferredMb);
                    break;
                }
                // Both a failed server fetch and an ISP mismatch go to onFetchServerFailed, with
                // the code telling them apart.
                case 12:
                case 16:
                    EDebug.l("SpeedTestState.FETCH_SERVER_ERROR -> " + text);
                    this.listener.onFetchServerFailed(code);
                    break;
                case 13:
                    this.listener.onFindingBestServerStarted();
                    break;
                case 14:
                    EDebug.l("SpeedTestState.TEST_FATAL_ERROR -> " + text);
                    this.listener.onTestFatalError(text);
                    break;
                case 15:
                    EDebug.l("SpeedTestState.TEST_WARNING -> " + text);
                    this.listener.onTestWarning(text);
                    break;
                // Codes with no case, such as 17 for an empty server list, do not call the
                // listener.
                default:
                    break;
            }
        } catch (Throwable th) {
            EDebug.l(th);
        }
    }

    // Limits the change against the previous value to +/-10%
    private double smoothSpeed(double previous, double current) {
        // Example: with a previous value of 50, a new value of 70 gives 55, a new value of 40
        // gives 45, and 52 is kept. A previous value of 0 or less takes the new value as it is.
        return previous > 0.0d ? current > previous * 1.1d ? 1.1d * previous : current < previous * 0.9d ? previous * 0.9d : current : current;
    }
}

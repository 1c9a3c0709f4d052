/*
 * Runs one network probe described by a pipe-delimited command string and returns its results as
 * one string of "|Key=Value" segments. It first refuses to run while other traffic is detected,
 * then starts a cell monitor, parses the command, and picks the test servers. It then optionally
 * starts a background packet-loss test, runs ping, download and upload in an order set by
 * pingSchedule, and appends server, connection and parameter details. State is shared through
 * static fields: transferredMb is reset and then accumulated, cloudflareInfo and
 * DownloadThread.lastHttpStatus are read, and every exit taken after the monitor starts calls
 * stopCellMonitor.
 */
package com.bradania.android.sdk.probe;

import android.content.Context;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;
import com.bradania.android.sdk.Models.Config.Config;
import com.bradania.android.sdk.Models.PacketLossResult;
import com.bradania.android.sdk.Models.Passive.PCellInfo;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.ServerInfo;
import com.bradania.android.sdk.Public.Model.ServersPickModel;
import com.bradania.android.sdk.Public.PacketLossTest;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.config.TrafficMonitor;
import com.bradania.android.sdk.device.TelephonyHelper;
import com.bradania.android.sdk.location.ConfigUtils;
import com.bradania.android.sdk.location.NetworkTester;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.speedtest.DownloadThread;
import com.bradania.android.sdk.speedtest.RoamingDetector;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ProbeCommands {

    public static String cloudflareInfo = "";
    public static boolean lastHttpStatus;
    /**
     * Megabytes moved by the latest runTest. It is zeroed at the start of each run, then grows by
     * the download and upload kilobyte totals divided by 1024. For example, 5120 KB down and 1024
     * KB up gives 6.0.
     */
    public static double transferredMb;
    static PhoneStateListener phoneStateListener;

    /**
     * Returns a string in which every segment starts with "|". Most refusals and download failures
     * end with "|RETRY" so the caller can tell a rerun is worthwhile. Because results go into
     * static fields, overlapping calls would share transferredMb.
     */
    public static String runTest(Context context, String cmd, CommandParams cmdParams) {
        transferredMb = 0;
        String ret = "";

        TrafficMonitor.TrafficState traffic;
        // Traffic is checked before the cell monitor starts, so this early return does not need
        // stopCellMonitor. The measured Rx and Tx speeds are reported so the caller can see why
        // the run was refused.
        traffic = detectTraffic();

        if (traffic != null && traffic.isTrafficDetected()) {
            ret += "|TestStatus=ERROR|ERROR=DetectedActiveTraffic";
            ret += "|RxSpeed=" + traffic.getRxSpeed() + "|TxSpeed=" + traffic.getTxSpeed();
            ret += "|RETRY";
            return ret;
        }


        TelephonyManager telephonyManager = TelephonyHelper.getInstance().getTelephonyManager(context);


        // The monitor fills this array while the test runs, and it is formatted into
        // PoorDominanceArray near the end. Once it has started, every return below must call
        // stopCellMonitor.
        SparseIntArray poorDominanceArray = new SparseIntArray();
        startCellMonitor(context, poorDominanceArray);

        try {
            // These defaults apply whenever the command omits the matching key.
            int downloadThreads = 3;
            int uploadThreads = 3;
            boolean dynamicThreads = true;
            int downloadTime = 2500;
            int uploadTime = 2500;
            long pingTimeout = 5000;
            int connectTimeout = 10000;
            long pingPacketTimeout = 2000;
            int pingCount = 10;
            int pingSchedule = 1;
            int sampleInterval = 100;
            long pingInterval = 20;
            String strCustomDownloadURL = null;
            String strCustomUploadURL = null;

            int uploadTestType = 0;
            int sliceSize = 5;
            int postProcessingAlgorithm = 0;

            String strHost = null;
            boolean htmlServerSelection = false;
            String pingProtocol = null;
            String pingHost = null;
            boolean packetLoss = true;
            boolean pingPacketLoss = false;
            String packetLossServer = null;
            int packetLossPacketCount = 250;


            // Pattern.quote is needed because a bare "|" in a regex is an empty alternation, which
            // would split the string between every character. Keys are matched by prefix, and each
            // substring offset equals the key length including "=", e.g. "downThreads=" is 12
            // characters. Unknown keys are ignored, and a repeated key keeps its last value. A
            // malformed number throws NumberFormatException, which the outer catch reports as
            // TestStatus=ERROR. Example: "host=a.b|downThreads=4|pingCount=2" sets strHost to
            // "a.b", downloadThreads to 4 and pingCount to 2.
            String[] params = cmd.split(Pattern.quote("|"));
            for (int i = 0; i < params.length; i++) {
                if (params[i].startsWith("host=")) {
                    strHost = params[i].substring(5);
                } else if (params[i].startsWith("uploadTestType=")) {
                    uploadTestType = Integer.parseInt(params[i].substring(15));
                } else if (params[i].startsWith("serverSelection=")) {
                    // Only the exact value "html" turns on ping-based server selection; any other
                    // value keeps the default path.
                    htmlServerSelection = params[i].substring(16).equals("html");
                } else if (params[i].startsWith("pingProtocol=")) {
                    pingProtocol = params[i].substring(13);
                } else if (params[i].startsWith("pingSchedule=")) {
                    pingSchedule = Integer.parseInt(params[i].substring(13));
                } else if (params[i].startsWith("pingHost=")) {
                    pingHost = params[i].substring(9);
                } else if (params[i].startsWith("pingInterval=")) {
                    pingInterval = Long.parseLong(params[i].substring(13));
                } else if (params[i].startsWith("packetLoss=")) {
                    // "packetLoss=" cannot match "packetLossServer=..." or
                    // "packetLossPacketCount=...", because those carry a letter where this prefix
                    // has "=".
                    packetLoss = Boolean.parseBoolean(params[i].substring(11));
                } else if (params[i].startsWith("pingTimeout=")) {
                    pingTimeout = Long.parseLong(params[i].substring(12));
                } else if (params[i].startsWith("pingPacketTimeout=")) {
                    pingPacketTimeout = Long.parseLong(params[i].substring(18));
                } else if (params[i].startsWith("pingPacketLoss=")) {
                    pingPacketLoss = Boolean.parseBoolean(params[i].substring(15));
                } else if (params[i].startsWith("packetLossServer=")) {
                    packetLossServer = params[i].substring(17);
                } else if (params[i].startsWith("packetLossPacketCount=")) {
                    packetLossPacketCount = Integer.parseInt(params[i].substring(22));
                } else if (params[i].startsWith("pingCount=")) {
                    pingCount = Integer.parseInt(params[i].substring(10));
                } else if (params[i].startsWith("downThreads=")) {
                    downloadThreads = Integer.parseInt(params[i].substring(12));
                } else if (params[i].startsWith("downTime=")) {
                    downloadTime = Integer.parseInt(params[i].substring(9));
                } else if (params[i].startsWith("upThreads=")) {
                    uploadThreads = Integer.parseInt(params[i].substring(10));
                } else if (params[i].startsWith("upTime=")) {
                    uploadTime = Integer.parseInt(params[i].substring(7));
                } else if (params[i].startsWith("connectTimeout=")) {
                    connectTimeout = Integer.parseInt(params[i].substring(15));
                } else if (params[i].startsWith("sampleInterval=")) {
                    sampleInterval = Integer.parseInt(params[i].substring(15));
                } else if (params[i].startsWith("dynamicThreads=")) {
                    // Only "1" enables dynamic threads, so "true" or "yes" would turn them off.
                    dynamicThreads = params[i].substring(15).equals("1");
                } else if (params[i].startsWith("customDownloadURL=")) {
                    strCustomDownloadURL = params[i].substring(18);
                } else if (params[i].startsWith("customUploadURL=")) {
                    strCustomUploadURL = params[i].substring(16);
                } else if (params[i].startsWith("postprocessingAlg=")) {
                    postProcessingAlgorithm = Integer.parseInt(params[i].substring(18));
                } else if (params[i].startsWith("sliceSize=")) {
                    sliceSize = Integer.parseInt(params[i].substring(10));
                }
            }

            // Enforces at least five pings, e.g. a requested 2 becomes 5 while 12 stays 12. The
            // raised value is what PPingCount reports later.
            pingCount = Math.max(5, pingCount);


            Server testServer = new Server();
            ServerInfo pingServer = null;
            ServerInfo downloadServer = null;
            ServerInfo uploadServer = null;
            // On this path the server is chosen in priority order: an explicit host, then a pair
            // of custom URLs (both are required), then the roaming detector's server. The roaming
            // lookup runs only when no host was given, and its boolean argument is true only when
            // the config exists and has a non-null nonAppIspMb.
            if (!htmlServerSelection) {
                Server roamingServer = null;
                if (strHost == null) {
                    Config config = ConfigUtils.getConfig(context, null);
                    if (config != null && config.nonAppIspMb != null) {
                        roamingServer = RoamingDetector.getServer(context, true);
                    } else {
                        roamingServer = RoamingDetector.getServer(context, false);
                    }
                }
                if (strHost != null) {
                    testServer.Domain = strHost;
                    testServer.DownloadFolderPath = "/";
                    testServer.UploadFolderPath = "/";
                    testServer.Scheme = "https";
                    testServer.Script = "php";
                } else if (strCustomDownloadURL != null && strCustomUploadURL != null) {
                    testServer.Id = 0;
                    // Only the host of the custom download URL becomes the domain, and both full
                    // URLs are kept on the server. A malformed URL throws here and ends in the
                    // outer catch.
                    URL custom = new URL(strCustomDownloadURL);
                    testServer.Domain = custom.getHost();
                    testServer.DownloadFolderPath = "/";
                    testServer.UploadFolderPath = "/";
                    testServer.Scheme = "https";
                    testServer.Script = "php";
                    testServer.CustomDownloadURL = strCustomDownloadURL;
                    testServer.CustomUploadURL = strCustomUploadURL;
                } else {
                    // With no host, no usable custom URL pair and no roaming server, there is
                    // nothing to test against, so the run stops and asks for a retry.
                    if (roamingServer == null) {
                        ret += "|TestStatus=ERROR|ERROR=No Conn";
                        ret += "|RETRY";
                        stopCellMonitor();
                        return ret;
                    }
                    testServer.copy(roamingServer);
                }

                // The hour-range check uses the selected server's time. cmdParams is dereferenced
                // only on this path.
                if (!NetworkUtils.isHourInRange(cmdParams.hourRange, testServer.ServerTime)) {
                    ret += "|TestStatus=ERROR|ERROR=HourRange";
                    ret += "|RETRY";
                    stopCellMonitor();
                    return ret;
                }

                EDebug.l("SPEEDTESTCLIENT: testServer -> " + testServer);
            } else {
                // Ping-based selection pings each listed ping server that appears in the fetched
                // server list, matching by ID with a linear search, and records each result as
                // "|Ping<id>=<value>". IDs missing from the list are skipped silently.
                List<ServerInfo> serverList = ConfigUtils.getServerList(context);
                List<ServerInfo> tmp = new ArrayList<ServerInfo>();
                if (serverList != null) {
                    ServersPickModel pickModel = ConfigUtils.fetchServerPickModel();
                    if (pickModel.pingServers != null) {
                        for (int serverId : pickModel.pingServers) {
                            ServerInfo s = null;
                            for (ServerInfo k : serverList) {
                                if (k.ID == serverId) {
                                    s = k;
                                    break;
                                }
                            }

                            if (s != null) {
                                s.pingValue = NetworkTester.measurePing(Uri.parse(s.ping).getHost(), 3, 2, 0.2);
                                ret += "|Ping" + serverId + "=" + s.pingValue;
                                tmp.add(s);
                            }
                        }

                        // pick the servers with the lowest ping for each role
                        for (ServerInfo si : tmp) {
                            // A ping value of zero or less drops the server from every role. The
                            // strict "<" keeps the first server on a tie, e.g. pings of 40, 25 and
                            // 25 select the second server. The download and upload roles only
                            // consider servers listed for that role.
                            if (si.pingValue > 0) {
                                if (pingServer == null || si.pingValue < pingServer.pingValue) {
                                    pingServer = si;
                                }

                                if (pickModel.downloadServers.contains(si.ID) && (downloadServer == null || si.pingValue < downloadServer.pingValue)) {
                                    downloadServer = si;
                                }

                                if (pickModel.uploadServers.contains(si.ID) && (uploadServer == null || si.pingValue < uploadServer.pingValue)) {
                                    uploadServer = si;
                                }
                            }
                        }
                    }
                }

                // Each role falls back to the default server on its own, so a run can mix a
                // measured ping server with a default download server.
                if (pingServer == null) {
                    pingServer = ConfigUtils.getDefaultServer();
                }

                if (downloadServer == null) {
                    downloadServer = ConfigUtils.getDefaultServer();
                }

                if (uploadServer == null) {
                    uploadServer = ConfigUtils.getDefaultServer();
                }

                ret += "|PingServer=" + pingServer.Server;
                ret += "|Server=" + downloadServer.Server;
                // When the ping URL contains the probe-servers marker, the location comes from
                // getPopCode(). A null or empty POP code adds nothing, and the server's own
                // ServerLocation is not used as a fallback in that case.
                if (pingServer.ping.contains("probe-servers.example")) {
                    String pop = getPopCode();
                    if (pop != null && !pop.isEmpty()) {
                        ret += "|PingServerLocation=" + pop;
                    }
                } else if (pingServer.ServerLocation != null) {
                    ret += "|PingServerLocation=" + pingServer.ServerLocation;
                }

                if (downloadServer.ping.contains("probe-servers.example")) {
                    String pop = getPopCode();
                    if (pop != null && !pop.isEmpty()) {
                        ret += "|ServerLocation=" + pop;
                    }
                } else if (downloadServer.ServerLocation != null) {
                    ret += "|ServerLocation=" + downloadServer.ServerLocation;
                }

                EDebug.l("SPEEDTESTCLIENT: testServer -> ping : " + pingServer.ping + ", download : " + downloadServer.download + ", upload : " + uploadServer.upload);
            }

            // Packet loss runs in the background through ping, download and upload only when it is
            // enabled and not folded into the ping test. The host comes from packetLossServer if
            // given, otherwise from the ping server host (html path) or the test domain. Every
            // later exit inside the try checks the same condition before calling stopTest.
            String packetLossHost=null;

            if(packetLoss && !pingPacketLoss)
            {
                if(htmlServerSelection)
                {
                    packetLossHost = Uri.parse(pingServer.ping).getHost();
                }
                else
                {
                    packetLossHost = testServer.Domain;
                }

                if(packetLossServer != null)
                {
                    packetLossHost = packetLossServer;
                }
                PacketLossTest.startTest(context, packetLossHost, packetLossPacketCount,2112);
            }





            // On the html path the ping server's host always replaces any pingHost from the
            // command. Otherwise pingHost from the command is kept, and only a missing one falls
            // back to the test domain.
            if(htmlServerSelection)
            {
                pingHost = Uri.parse(pingServer.ping).getHost();
            }
            else if(pingHost == null)
            {
                pingHost = testServer.Domain;
            }

            // pingSchedule places the ping: 1 before the download, 2 between download and upload,
            // 3 after the upload, and any other value skips it. The ERROR check scans the whole
            // accumulated string, not just the ping output.
            if (pingSchedule == 1) {
                ret += formatTestResult(pingProtocol, pingHost, pingCount, pingInterval, pingPacketTimeout, pingTimeout, pingPacketLoss);
                if (ret.contains("ERROR")) {
                    if (packetLoss && !pingPacketLoss) {
                        PacketLossTest.stopTest();
                    }
                    stopCellMonitor();
                    return ret;
                }
            }

            // Server details are appended only on the non-html path, and only for values that are
            // non-null and non-empty.
            if (!htmlServerSelection) {
                if (testServer.CustomDownloadURL != null && !testServer.CustomDownloadURL.isEmpty()) {
                    ret += "|CustomDownloadURL=" + testServer.CustomDownloadURL;
                }

                if (testServer.CustomUploadURL != null && !testServer.CustomUploadURL.isEmpty()) {
                    ret += "|CustomUploadURL=" + testServer.CustomUploadURL;
                }

                if (testServer.Domain != null && !testServer.Domain.isEmpty()) {
                    ret += "|Domain=" + testServer.Domain;
                }

                if (testServer.Location_2 != null) {
                    if (testServer.Location_2.City != null && !testServer.Location_2.City.isEmpty()) {
                        ret += "|ServerCity=" + testServer.Location_2.City;
                    }
                    if (testServer.Location_2.Country != null && !testServer.Location_2.Country.isEmpty()) {
                        ret += "|ServerCountry=" + testServer.Location_2.Country;
                    }
                    if (testServer.Location_2.CountryCode != null && !testServer.Location_2.CountryCode.isEmpty()) {
                        ret += "|ServerCountryCode=" + testServer.Location_2.CountryCode;
                    }
                }
            }

            // Cleared so the failure branch below reads the status of this run's download and not
            // a leftover value.
            DownloadThread.lastHttpStatus = 0;

            List<Integer> downloadThreadSamples = new ArrayList<Integer>();
            List<Long> downloadSamples = new ArrayList<Long>();


            // An active multi-SIM setup limits the test to one thread. PDownloadThreads still
            // reports the requested count, while DownloadThreadsUsed reports what actually ran.
            int maxDownloadThreads = NetworkUtils.isMultiSimActive(context, telephonyManager) ? 1 : downloadThreads;
            // As used below, a non-null result holds speed, total time, total kilobytes and
            // threads used at indexes 0 to 3, and null means the download failed.
            Double[] speedRes = measureDownload(testServer, downloadServer, downloadSamples, downloadThreadSamples, maxDownloadThreads, dynamicThreads, downloadTime, connectTimeout, sampleInterval, postProcessingAlgorithm, sliceSize);


            if (speedRes != null) {
                ret += "|GetStatus=1";

                ret += "|TTFB=" + DownloadThread.getTtfb();

                ret += "|DownloadSpeed=" + speedRes[0];
                ret += "|TotalTimeDownload=" + speedRes[1].longValue();
                ret += "|TotalKBytesDownload=" + speedRes[2].longValue();
                ret += "|DownloadThreadsUsed=" + speedRes[3].intValue();

                String strDownloadSamples = "";
                try {
                    // Kilobytes are divided by 1024 to give megabytes, e.g. 3072 KB adds 3.0.
                    transferredMb += speedRes[2] / 1024d;

                    // Samples are joined with a trailing colon, e.g. [100, 250] becomes
                    // "100:250:". An empty list leaves the key out.
                    for (Long s : downloadSamples) {
                        strDownloadSamples += s + ":";
                    }
                } catch (Exception ignored) {
                }

                if (!strDownloadSamples.isEmpty()) {
                    ret += "|DownloadSamples=" + strDownloadSamples;
                }

                String strDownloadThreadSamples = "";
                try {
                    for (Integer s : downloadThreadSamples) {
                        strDownloadThreadSamples += s + ":";
                    }
                } catch (Exception ignored) {
                }

                if (!strDownloadThreadSamples.isEmpty()) {
                    ret += "|DownloadThreadUsedSamples=" + strDownloadThreadSamples;
                }
            } else {
                // Failures are classified by the last HTTP status. A status of 0 means no response
                // was recorded, giving TO with GetStatus=0. A status of 200 means the server
                // answered but the test failed, giving TO with GetStatus=1. Any other code is an
                // ERROR carrying that code, e.g. 404 gives "ERROR=GET 404".
                if (DownloadThread.lastHttpStatus == 0) {
                    ret += "|TestStatus=TO|ERROR=GET No";
                    ret += "|GetStatus=0";
                } else if (DownloadThread.lastHttpStatus == 200) {
                    ret += "|TestStatus=TO|ERROR=DownloadTest";
                    ret += "|GetStatus=1";
                } else {
                    ret += "|TestStatus=ERROR|ERROR=GET " + DownloadThread.lastHttpStatus;
                    ret += "|GetStatus=0";
                }

                ret += "|RETRY";
                if (packetLoss && !pingPacketLoss) {
                    PacketLossTest.stopTest();
                }
                stopCellMonitor();
                return ret;
            }

            // The schedule-2 ping runs after a successful download. If it errors, the upload is
            // skipped.
            if (pingSchedule == 2) {
                ret += formatTestResult(pingProtocol, pingHost, pingCount, pingInterval, pingPacketTimeout, pingTimeout, pingPacketLoss);
                if (ret.contains("ERROR")) {
                    if (packetLoss && !pingPacketLoss) {
                        PacketLossTest.stopTest();
                    }
                    stopCellMonitor();
                    return ret;
                }
            }

            List<Integer> uploadThreadSamples = new ArrayList<Integer>();
            List<Long> uploadSamples = new ArrayList<Long>();



            // The upload uses the same multi-SIM single-thread cap as the download.
            int maxUploadThreads = NetworkUtils.isMultiSimActive(context, telephonyManager) ? 1 : uploadThreads;
            // The upload call also takes uploadTestType, and its result has the same four-slot
            // layout as the download.
            speedRes = measureUpload(testServer, uploadServer, uploadSamples, uploadThreadSamples, maxUploadThreads, dynamicThreads, uploadTime, connectTimeout, sampleInterval, uploadTestType, postProcessingAlgorithm, sliceSize);

            // TestStatus=OK is written only here. A failed upload does not return early; it
            // records TO and the run continues appending details.
            if (speedRes != null) {
                ret += "|TestStatus=OK";

                ret += "|UploadSpeed=" + speedRes[0];
                ret += "|TotalTimeUpload=" + speedRes[1].longValue();
                ret += "|TotalKBytesUpload=" + speedRes[2].longValue();
                ret += "|UploadThreadsUsed=" + speedRes[3].intValue();

                String strUploadSamples = "";
                try {
                    transferredMb += speedRes[2] / 1024d;

                    for (Long s : uploadSamples) {
                        strUploadSamples += s + ":";
                    }
                } catch (Exception ignored) {
                }

                if (!strUploadSamples.isEmpty()) {
                    ret += "|UploadSamples=" + strUploadSamples;
                }

                String strUploadThreadSamples = "";
                try {
                    for (Integer s : uploadThreadSamples) {
                        strUploadThreadSamples += s + ":";
                    }
                } catch (Exception ignored) {
                }

                if (!strUploadThreadSamples.isEmpty()) {
                    ret += "|UploadThreadUsedSamples=" + strUploadThreadSamples;
                }
            } else {
                ret += "|TestStatus=TO|ERROR=UploadTest";
            }

            // An empty formatted string means no samples were collected, and then the key is left
            // out.
            String strDominanceArraySamples = formatCellSignals(poorDominanceArray);

            if (!strDominanceArraySamples.isEmpty()) {
                ret += "|PoorDominanceArray=" + strDominanceArraySamples;
            }
            // Appended under CF only when another part of the program has set a non-empty value.
            if (!cloudflareInfo.isEmpty()) {
                ret += "|CF=" + cloudflareInfo;
            }

            // The POP code is added only when the test domain contains the probe-servers marker.
            // IP is appended on every non-html run, even when no POP is added.
            if (!htmlServerSelection) {
                if (testServer.Domain.contains("probe-servers.example")) {
                    String pop = getPopCode();
                    if (pop != null && !pop.isEmpty()) {
                        ret += "|POP=" + pop;
                    }
                }
                ret += "|IP=" + testServer.UserIP;

            }

            // A schedule-3 ping error returns after the upload results, skipping ConnectionType,
            // the P parameters and the packet-loss results.
            if (pingSchedule == 3) {
                ret += formatTestResult(pingProtocol, pingHost, pingCount, pingInterval, pingPacketTimeout, pingTimeout, pingPacketLoss);
                if (ret.contains("ERROR")) {
                    if (packetLoss && !pingPacketLoss) {
                        PacketLossTest.stopTest();
                    }
                    stopCellMonitor();
                    return ret;
                }
            }

            // Wi-Fi takes precedence. The cell technology is only reported when Wi-Fi is not
            // connected, though it is still computed first.
            String tech = NetworkUtils.getNetworkType(PCellInfo.getServingCellInfo(PCellInfo.getCellListSupportBGAndroid10(context, telephonyManager)), context, telephonyManager);
            ret += "|ConnectionType=" + (NetworkUtils.isWifiConnected(context) ? "WIFI" : tech);

            // These echo the parameters in effect after parsing, so the output records the
            // configuration that actually ran.
            ret += "|PPingCount=" + pingCount;
            ret += "|PDownloadThreads=" + downloadThreads;
            ret += "|PDownloadTime=" + downloadTime;
            ret += "|PUploadThreads=" + uploadThreads;
            ret += "|PUploadTime=" + uploadTime;
            ret += "|PConnectTimeout=" + connectTimeout;
            ret += "|PSampleInterval=" + sampleInterval;
            ret += "|PUseDynamicThreads=" + dynamicThreads;

            // Packet-loss results are read before the test is stopped. The DL and UL values are
            // added only when a DL value exists, and the overall value only when a result object
            // exists.
            if(packetLoss && !pingPacketLoss)
            {
                PacketLossResult packetLossResult = PacketLossTest.getPacketLoss();
                if(packetLossResult!=null)
                {
                    ret+="|PacketLoss="+packetLossResult.packetLoss;

                    if(PacketLossTest.getPacketLossDL()!=null) {
                        ret += "|PacketLossDL=" + PacketLossTest.getPacketLossDL();
                        ret += "|PacketLossUL=" + PacketLossTest.getPacketLossUL();
                    }
                }
                PacketLossTest.stopTest();
            }

        } catch (Exception ex) {
            // Any exception, including a parse or URL error, adds its message, which may be the
            // text "null", and leaves out RETRY. Control then falls through to the common
            // stopCellMonitor call below.
            ret += "|TestStatus=ERROR|ERROR=" + ex.getMessage();
        }


        // This single stop covers both the normal end of the try and the exception path.
        stopCellMonitor();

        return ret;
    }
}

/*
 * Runs a Wi-Fi throughput test against the default gateway and reports the result as one string of
 * pipe-prefixed key=value segments. That string also carries a gateway ping, nearby networks
 * counted per frequency, the router's UPnP identity and the handset's Build fields. runWifiTest
 * runs these steps in a fixed order: connectivity check, WST_STARTED broadcast, ping, option
 * parsing, load threads, timed sampling, Wi-Fi scan and then the UPnP lookup. WST_FINISHED is
 * broadcast from the finally block. While the load threads run, the sampling loop reads their
 * bytesSent counters. getPopCode is separate from all of this and returns one piece of an HTTP
 * response header, or null.
 */
package com.bradania.android.sdk.probe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.text.format.Formatter;
import com.bradania.android.sdk.Models.Probe.Ping;
import com.bradania.android.sdk.Models.UPnPDevice;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.UPnPScanner;
import com.bradania.android.sdk.config.WifiInfoUtils;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.wifi.speed.WifiSpeedThread;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static entry points only. runWifiTest blocks its caller for the test time, up to 10 s of scan
 * wait and 4 s of UPnP wait, so callers should run it off the UI thread.
 */
public class ProbeCommands {
    static PhoneStateListener phoneStateListener;
    
    /**
     * queryCommand holds pipe-separated key=value options that override the defaults below. Failed
     * runs carry |RETRY and an |ERROR= segment, while a complete run ends with the Build fields.
     */
    public static String runWifiTest(Context context, String queryCommand) {
        String result = "";
        boolean networkAvailable = NetworkUtils.isConnected(context);
        // This returns before the try, so no WST_STARTED or WST_FINISHED broadcast is sent in this
        // case.
        if (!networkAvailable) {
            return result + "|RETRY" + "|ERROR=No connection";
        }

        // Pattern.quote is needed because split takes a regex, and a bare | would match the empty
        // string at every position.
        String[] commandParts = queryCommand.split(Pattern.quote("|"));
        try {
            // This is paired with the WST_FINISHED broadcast in finally, which runs on every exit
            // from this try, including the returns below.
            Bundle bunWifiScanStatus = new Bundle();
            bunWifiScanStatus.putString("state", "WST_STARTED");
            NetworkUtils.broadcastState(context, bunWifiScanStatus);
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            DhcpInfo dhcp = wifiMan.getDhcpInfo();
            String gatewayIP = Formatter.formatIpAddress(dhcp.gateway);
            // The gateway is pinged before any load thread starts, so the Pings and Packets
            // segments describe an unloaded link.
            Ping pingResult = ping(gatewayIP, InetAddress.getByName(gatewayIP), 3, 5000, 5000, 300, 128, 56, true, false);
            // These are defaults that a matching option replaces. For example,
            // 'testTime=6000|threads=2' gives a 6000 ms test with two threads and leaves the rest
            // unchanged.
            int kPort = 5000;
            int sleepTime = 100;
            int threadCount = 3;
            int packetSize = 65507;
            int testTime = 4000;
            // Unknown keys are ignored and a repeated key keeps its last value. A non-numeric
            // value throws NumberFormatException, which the outer catch reports as RETRY.
            for (String commandLine : commandParts) {
                if (commandLine.startsWith("packetSize=")) {
                    packetSize = Integer.parseInt(commandLine.substring("packetSize=".length()));
                } else {
                    if (commandLine.startsWith("threads=")) {
                        threadCount = Integer.parseInt(commandLine.substring("threads=".length()));
                    } else {
                        if (commandLine.startsWith("testTime=")) {
                            testTime = Integer.parseInt(commandLine.substring("testTime=".length()));
                        } else {
                            if (commandLine.startsWith("sleepTimeBetweenSamples=")) {
                                sleepTime = Integer.parseInt(commandLine.substring("sleepTimeBetweenSamples=".length()));
                            } else if (commandLine.startsWith("port=")) {
                                kPort = Integer.parseInt(commandLine.substring("port=".length()));
                            }
                        }
                    }
                }
            }
            EDebug.l("Device: " + Build.MANUFACTURER + " | Threads: " + threadCount + " | PacketSize: " + packetSize + " | IP: " + gatewayIP + " | Port: " + kPort + " | TestTime: " + testTime + " | Sleep: " + sleepTime);

            // DhcpInfo stores the gateway address with the first octet in the lowest byte
            byte[] bytes = new byte[]{(byte) (dhcp.gateway & 255), (byte) ((dhcp.gateway >> 8) & 255), (byte) ((dhcp.gateway >> 16) & 255), (byte) ((dhcp.gateway >> 24) & 255)};
            InetAddress serverAddr = null;
            try {
                // getByAddress rejects only arrays of illegal length, and four bytes is always a
                // valid IPv4 length, so the catch is not expected to run.
                serverAddr = InetAddress.getByAddress(bytes);
            } catch (UnknownHostException ex) {
                result = result + "|ERROR=" + ex.getMessage();
            }

            // Every thread gets the same target, port and packet size and is started at once. The
            // sampling loop reads their bytesSent fields while they run.
            ArrayList<WifiSpeedThread> wifiSpeedThreads = new ArrayList<>();
            for (int threadIndex = 0; threadIndex < threadCount; threadIndex++) {
                WifiSpeedThread wifiSpeedThread = new WifiSpeedThread(serverAddr, kPort, packetSize);
                wifiSpeedThreads.add(wifiSpeedThread);
                wifiSpeedThread.start();
            }

            ArrayList<Long> speedSamples = new ArrayList<>();
            ArrayList<Long> trafficSamples = new ArrayList<>();
            long kStartTime = SystemClock.elapsedRealtime();
            long kTestTime = testTime;
            // kEndTime comes from a second clock read, so it can lag kStartTime + testTime
            // slightly. A negative testTime skips the loop entirely.
            long kEndTime = SystemClock.elapsedRealtime() + kTestTime;
            // These are device-wide received plus sent totals, so traffic from other apps also
            // enters the traffic samples.
            long kOldTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            long kOldTimestamp = kStartTime;
            long kElapsed = 0;
            long kOldData = 0;
            double kSpeed = 0.0;

            // Sample the sent data until the test time has passed
            while (SystemClock.elapsedRealtime() <= kEndTime && kElapsed <= kTestTime) {
                // sleepTime is the sampling period. It must keep kElapsed and kInterval above
                // zero, because both are divisors and a zero long divisor throws
                // ArithmeticException into the outer catch.
                NetworkUtils.sleep((long) sleepTime);
                long kNewTimestamp = SystemClock.elapsedRealtime();
                long kCurrentData = 0;
                for (WifiSpeedThread ts : wifiSpeedThreads) {
                    kCurrentData += ts.bytesSent;
                }

                kElapsed = kNewTimestamp - kStartTime;
                // Bytes times 8 divided by milliseconds gives kbit/s over the whole run so far.
                // For example, 500000 bytes after 400 ms gives 10000 kbit/s.
                long kSpeedCurrent = ((8 * kCurrentData) / kElapsed);
                long kInterval = kNewTimestamp - kOldTimestamp;
                long kSpeedAvg = 0, kCount = 0;
                // This is the same unit for the last interval only. These per-interval rates are
                // the samples that get averaged.
                long kSpeedForAVG = ((8 * (kCurrentData - kOldData)) / kInterval);

                speedSamples.add(kSpeedForAVG);
                // The mean over all samples is recomputed each pass with integer division, and the
                // cumulative rate replaces it if it is higher. For example, samples 9000 and 11000
                // average 10000, so a cumulative 10500 wins.
                for (int i = 0; i < speedSamples.size(); i++) {
                    kSpeedAvg += speedSamples.get(i);
                    kCount++;
                }
                kSpeedAvg /= kCount;
                if (kSpeedCurrent > kSpeedAvg) {
                    kSpeedAvg = kSpeedCurrent;
                }
                // This converts kbit/s to Mbit/s. Only the value from the final pass survives the
                // loop and becomes |Speed.
                kSpeed = kSpeedAvg / 1000.0;

                EDebug.l((int) ((100 * kElapsed) / kTestTime) + "% -> " + kSpeed);

                long kTotalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                // This is device-wide throughput per interval in kbit/s, kept as a series separate
                // from the threads' own byte count.
                long kTrafficSpeed = ((8 * (kTotalTraffic - kOldTraffic)) / kInterval);
                trafficSamples.add(kTrafficSpeed);
                kOldTraffic = kTotalTraffic;
                kOldData = kCurrentData;
                kOldTimestamp = kNewTimestamp;
            }
            for (WifiSpeedThread wifiSpeedThread : wifiSpeedThreads) {
                // The threads are only flagged to stop and are not joined, so they may still be
                // sending during the scan and UPnP steps.
                wifiSpeedThread.stopRequested = true;
            }

            // An empty sample list still yields |Speed=0.00 after this error, because kSpeed keeps
            // its initial value.
            if (speedSamples.isEmpty()) {
                result = result + "|ERROR=speed array is empty";
            }
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            result = result + "|Speed=" + String.format(Locale.US, "%.2f", kSpeed);
            String kWifiSamplesStr = "";
            String kWifiTrafficStatsStr = "";

            try {
                Iterator<Long> it = speedSamples.iterator();
                while (it.hasNext()) {
                    // Every sample is followed by a colon, so the list ends in one, e.g.
                    // '9000:11000:'.
                    kWifiSamplesStr = kWifiSamplesStr + it.next() + ":";
                }
                for (Long next : trafficSamples) {
                    kWifiTrafficStatsStr += next + ":";
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
            if (!kWifiSamplesStr.isEmpty()) {
                result = result + "|WifiSamples=" + kWifiSamplesStr;
            }
            if (!kWifiTrafficStatsStr.isEmpty()) {
                result = result + "|WifiTrafficStatsSamples=" + kWifiTrafficStatsStr;
            }

            // This turns a printed list such as [12, 15] into 12,15.
            result = result + "|Pings=" + pingResult.Times.toString().replace("[", "").replace("]", "").replace(", ", ",");
            String kSSID = NetworkUtils.sanitize(WifiInfoUtils.normalize(wifiInfo.getSSID()));
            // The BSSID segment takes what getDeviceInfo returns, not the BSSID read from the
            // connection info below.
            String kBSSID = getDeviceInfo(context);
            // A one-element array lets the anonymous receiver set a flag that the waiting loop
            // reads.
            final boolean[] wifiScanReceived = new boolean[]{false};

            BroadcastReceiver scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // From Android M on, the broadcast says whether the results were refreshed. A
                    // false value leaves the flag unset, so the loop waits out its full timeout.
                    // Older versions treat any broadcast as success.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        wifiScanReceived[0] = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    } else {
                        wifiScanReceived[0] = true;
                    }
                }
            };

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            // The receiver is registered before startScan so that a fast completion broadcast is
            // not missed.
            wifiMan.startScan();

            // The flag is polled once a second, so completion can be noticed up to a second late.
            // After 10 s the code goes on with whatever results getScanResults returns.
            long scanEndTime = System.currentTimeMillis() + 10000;
            // Wait up to 10 seconds for the scan results
            while (!wifiScanReceived[0] && System.currentTimeMillis() < scanEndTime) {
                NetworkUtils.sleep(1000L);
                EDebug.l("GetROUTERSPEEDTESTResponse::Scanning Wifi networks...");
            }

            try {
                // An IllegalArgumentException here means the receiver was not registered; it is
                // logged and ignored.
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException ex) {
                EDebug.l(ex);
            }
            // The map is keyed by BSSID so the connected access point can be looked up and
            // removed. A BSSID that appears twice keeps its last entry.
            HashMap<String, ScanResult> wifiNetworkList = new HashMap<>();
            List<ScanResult> wifiList = wifiMan.getScanResults();
            for (ScanResult scanResult : wifiList) {
                wifiNetworkList.put(scanResult.BSSID, scanResult);
            }
            String kCurrentBSSID = WifiInfoUtils.normalize(wifiMan.getConnectionInfo().getBSSID());
            // If the connected BSSID is absent from the scan, the run returns RETRY along with the
            // speed segments gathered so far.
            if (wifiNetworkList.containsKey(kCurrentBSSID)) {
                ScanResult scanResult2 = wifiNetworkList.get(kCurrentBSSID);
                // Removing our own access point leaves only neighbours for the per-frequency
                // count.
                wifiNetworkList.remove(kCurrentBSSID);
                int kWifiChannel = WifiInfoUtils.getChannel(scanResult2);
                int kWifiBand = WifiInfoUtils.getBand(scanResult2);
                int kWifiSignal = wifiMan.getConnectionInfo().getRssi();
                // The frequency is written as band:channel, the same key shape the neighbour
                // counts use.
                String kWifiFrequency = kWifiBand + ":" + kWifiChannel;
                String kWifiAuth = scanResult2.capabilities;
                // Count the other networks per frequency
                HashMap<String, Integer> kNeighbourWifis = new HashMap<>();
                for (ScanResult scanResult3 : wifiNetworkList.values()) {
                    int kNeighbourChannel = WifiInfoUtils.getChannel(scanResult3);
                    String kNeighbourFrequency = WifiInfoUtils.getBand(scanResult3) + ":" + kNeighbourChannel;
                    if (kNeighbourWifis.containsKey(kNeighbourFrequency)) {
                        kNeighbourWifis.put(kNeighbourFrequency, kNeighbourWifis.get(kNeighbourFrequency) + 1);
                    } else {
                        kNeighbourWifis.put(kNeighbourFrequency, 1);
                    }
                }
                String kNeighbourWifisStr = "";
                // Each entry becomes band:channel:count, so two neighbours sharing band b and
                // channel c give 'b:c:2'. HashMap iteration order is unspecified, so the entries
                // can appear in any order.
                for (String frequency : kNeighbourWifis.keySet()) {
                    kNeighbourWifisStr += frequency + ":" + kNeighbourWifis.get(frequency) + ";";
                }
                // This strips the trailing ';'. With no neighbours the segment is written with an
                // empty value.
                if (!kNeighbourWifisStr.isEmpty()) {
                    kNeighbourWifisStr = kNeighbourWifisStr.substring(0, kNeighbourWifisStr.length() - 1);
                }
                EDebug.l("kNeighbourWifisStr -> " + kNeighbourWifisStr);
                result = result + "|SSID=" + kSSID;
                result = result + "|BSSID=" + kBSSID;
                result = result + "|Auth=" + kWifiAuth;
                result = result + "|Signal=" + kWifiSignal;
                result = result + "|Frequency=" + kWifiFrequency;
                result = result + "|NeighbourWifis=" + kNeighbourWifisStr;
                // Packets is received:sent, taken from the gateway ping at the start of the run.
                result = result + "|Packets=" + pingResult.Received + ":" + pingResult.Sent;
                try {
                    UPnPScanner upnp = new UPnPScanner(context);
                    upnp.start();
                    // The fixed 4 s sleep is the only wait between start and reading getError and
                    // getDevices.
                    Thread.sleep(4000);
                    // The error check and the device check are independent, so both can add their
                    // own ERROR_ROUTER segment.
                    if (!upnp.getError().isEmpty()) {
                        result = result + "|ERROR_ROUTER=" + upnp.getError();
                    }
                    if (upnp.getDevices().isEmpty()) {
                        result = result + "|ERROR_ROUTER=Devices not found";
                    } else {
                        UPnPDevice upnpDevice = upnp.findMainRouter(context);
                        if (upnpDevice != null) {
                            result = result + "|RouterFriendlyName=" + upnpDevice.getFriendlyName();
                            result = result + "|RouterModelName=" + upnpDevice.getModelName();
                            result = result + "|RouterModelNumber=" + upnpDevice.getModelNumber();
                            result = result + "|RouterManufacturer=" + upnpDevice.getManufacturer();
                        } else {
                            result = result + "|ERROR_ROUTER=Main router not found";
                        }
                    }
                } catch (Throwable th3) {
                    // Any failure in the router lookup, including an interrupted sleep, is
                    // reported as ERROR_ROUTER, and the run still finishes with the Build fields.
                    result = result + "|ERROR_ROUTER=" + th3.getMessage();
                    EDebug.l(th3);
                }
                result = result + "|Brand=" + Build.BRAND;
                result = result + "|Device=" + Build.DEVICE;
                result = result + "|Hardware=" + Build.HARDWARE;
                result = result + "|BuildId=" + Build.ID;
                result = result + "|Manufacturer=" + Build.MANUFACTURER;
                return result + "|Model=" + Build.MODEL;
            } else {
                result = result + "|RETRY";
                result = result + "|ERROR=wifiNetworkList does not contain our BSSID";
                return result;
            }

        } catch (Throwable th5) {
            // This is reached only through an exception, because both branches of the BSSID check
            // return. The partial result is kept and RETRY is appended.
            result += "|RETRY";
            result += "|ERROR=" + th5.getMessage();
            EDebug.l(th5);
        } finally {
            Bundle bunWifiScanStatus = new Bundle();
            bunWifiScanStatus.putString("state","WST_FINISHED");
            NetworkUtils.broadcastState(context, bunWifiScanStatus);
        }

        // Only the catch path falls through to this return.
        return result;
    }
    
    /**
     * Sends a HEAD request and returns the second '-'-separated piece of the CF-RAY response
     * header, so 'abc-XYZ' gives 'XYZ'. Any failure is logged and the method returns null.
     */
    public static String getPopCode() {
        String hdr = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://edge1.pop-server.example/").openConnection();
            conn.setRequestMethod("HEAD");
            // Reading the input stream sends the request and fetches the headers; closing it right
            // away is enough for a HEAD request.
            conn.getInputStream().close();
            // A missing header makes getHeaderField return null, and a value without '-' has no
            // index 1. Both cases throw into the catch, which leaves hdr null.
            hdr = conn.getHeaderField("CF-RAY").split("-")[1];
        } catch (Exception e2) {
            EDebug.l("@ GetPOP() -> " + e2.getMessage());
        } finally {
            // disconnect runs on every path once openConnection has succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return hdr;
    }

}

/*
 * Runs on-demand network and device probes and returns each result as a single string for a caller
 * to relay. Most methods read a system service or run a network test, then build either
 * pipe-separated "key=value" text or JSON passed through TextEncoder.encode. Failures do not
 * propagate: each public probe catches exceptions, logs them through EDebug and returns text
 * starting with "|ERROR=" instead. getPing and fetchPublicIp parse their parameters from one
 * pipe-separated query string. getPing hands the actual measurement to PacketLossTwamp,
 * NetworkTester or the host-resolving pingHost, depending on the requested protocol.
 */
package com.bradania.android.sdk.probe;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.bradania.android.sdk.Models.Probe.Ping;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.location.NetworkTester;
import com.bradania.android.sdk.location.NetworkUtils;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProbeCommands {
    public static String cloudflareInfo = "";
    private static Thread workerThread = null;
    private static Thread listenerThread = null;
    static PhoneStateListener phoneStateListener;
    public static boolean lastHttpStatus = false;
    public static double transferredMb = 0;
    private static int threadCount = 10;
    private static int rampThreshold = 90;
    public static boolean pingRunning=false;

    /**
     * Reports the system display size as "widthxheight", for example "1080x2340", read from
     * Resources.getSystem() so no Context is needed.
     */
    public static String getScreenSize() {
        String res = "";
        try {
            DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            res =  width + "x" + height;
        }catch (Exception e){
            res="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetScreenSize");
        }
        return res;
    }

    /**
     * Normalizes a null answer from NetworkUtils to "", so callers never have to null-check.
     */
    public static String getDeviceInfo(Context context) {
        String res = NetworkUtils.getDeviceInfo(context);
        return res == null ? "" : res;
    }

    /**
     * Returns "type|subtype|state|extra" for the active network, "" when there is no
     * ConnectivityManager or no active network, and a permission error string without touching the
     * service when ACCESS_NETWORK_STATE is not granted.
     */
    public static String getActiveNetworkInfo(Context context)
    {
        String res = "";
        if (!NetworkUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE"))
            return "|ERROR=PermissionDenied-" + "android.permission.ACCESS_NETWORK_STATE";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return res;
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                res =  String.format("%s|%s|%s|%s", info.getTypeName(), info.getSubtypeName(), info.getState(), info.getExtraInfo());
            }
        }catch (Exception e){
            // res is still "" unless String.format already succeeded, so the result is normally
            // just the error text.
            res+="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetActiveNetworkInfo");
        }
        return res;
    }

    /**
     * Returns the first resolved address that passes the family filter, or "" when none passes.
     * With both flags false the first address wins. Asking for both families at once can never
     * match and is answered with "" before any lookup.
     */
    public static String getFirstHostIp(String host, boolean onlyIPv4, boolean onlyIPv6) {
        String res = "";
        if (onlyIPv4 && onlyIPv6)
            return "";
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses != null && addresses.length > 0) {
                for (int i = 0; i < addresses.length; i++) {
                    // The exact-class comparison treats each resolved address as strictly IPv4 or
                    // IPv6. For example, with onlyIPv6 set and addresses [v4, v6], the loop skips
                    // the v4 entry and returns the v6 one.
                    if ((!onlyIPv4 && !onlyIPv6)
                            || (onlyIPv4 && addresses[i].getClass() == Inet4Address.class)
                            || (onlyIPv6 && addresses[i].getClass() == Inet6Address.class)) {
                        return addresses[i].getHostAddress();
                    }
                }
            }
        }catch (Exception e){
            res+="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetFirstHostIPAddress");
        }
        return res;
    }

    /**
     * Serializes every field of the platform DhcpInfo object with Gson reflection, then encodes
     * the JSON text. Returns "" when the WifiManager is unavailable.
     */
    public static String getDhcpInfo(Context context)
    {
        String res = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                Gson gson =new Gson();
                res = TextEncoder.encode(gson.toJson(wifiManager.getDhcpInfo()));
            }
        }catch (Exception e){
            res+="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetDHCPInfo");
        }
        return res;
    }

    /**
     * Builds JSON with the connected network's SSID and frequency, plus a "scanresults" array
     * holding at most one entry: the cached scan result whose BSSID matches the current
     * connection. The array stays empty when the last scan did not include it.
     */
    public static String getWifiInfo(Context context)
    {
        String res = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo connection = wifiManager.getConnectionInfo();
                JSONObject j = new JSONObject();;
                j.put("ssid", connection.getSSID());
                j.put("frequency", connection.getFrequency());
                JSONArray arr = new JSONArray();
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null && results.size() > 0) {
                    // only the scan entry of the access point we are connected to
                    for (ScanResult scanResult : results) {
                        if (!scanResult.BSSID.equals(connection.getBSSID()))
                            continue;
                        JSONObject r = new JSONObject();
                        r.put("bssid", scanResult.BSSID);
                        r.put("capabilities", scanResult.capabilities);
                        r.put("frequency", scanResult.frequency);
                        r.put("level", scanResult.level);
                        // centerFreq0, centerFreq1, channelWidth and venueName exist on ScanResult
                        // only from API 23 (M), so older devices omit these keys.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            r.put("centerfreq0", scanResult.centerFreq0);
                            r.put("centerfreq1", scanResult.centerFreq1);
                            r.put("channelwidth", scanResult.channelWidth);
                            r.put("venuename", scanResult.venueName);
                        }
                        arr.put(r);
                        // Stops after the first BSSID match, which keeps the array to a single
                        // object.
                        break;
                    }
                }
                j.put("scanresults", arr);
                res = TextEncoder.encode(j.toString());
            }
        }catch (Exception e){
            res+="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetWifiInfo");
        }
        return res;
    }

    /**
     * Triggers a scan and blocks the calling thread for about five seconds before reading the
     * results. Returns "" when the scan list is empty.
     */
    public static String getWifiScanResults(Context context)
    {
        String res = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiManager.startScan();
                // give the scan about five seconds to complete
                long maxTs = System.currentTimeMillis()+5000L;
                long pauseMs = 1000;
                // The wait is time-based rather than a scan-completion callback: with one-second
                // sleeps the loop runs about five times, then reads whatever results exist at that
                // point.
                while (System.currentTimeMillis() < maxTs) {
                    NetworkUtils.sleep(pauseMs);
                    EDebug.l("ProbeCommands::GetWifiScanResults:Scanning Wifi networks...");
                }
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null && results.size() > 0) {
                    JSONObject j = new JSONObject();
                    JSONArray arr = new JSONArray();
                    for (ScanResult scanResult : results) {
                        JSONObject r = new JSONObject();
                        r.put("bssid", scanResult.BSSID);
                        r.put("ssid", scanResult.SSID);
                        r.put("capabilities", scanResult.capabilities);
                        r.put("frequency", scanResult.frequency);
                        r.put("level", scanResult.level);
                        r.put("timestamp", scanResult.timestamp);
                        // Same API 23 gate as getWifiInfo; operatorFriendlyName is added only
                        // here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            r.put("centerfreq0", scanResult.centerFreq0);
                            r.put("centerfreq1", scanResult.centerFreq1);
                            r.put("channelwidth", scanResult.channelWidth);
                            r.put("operatorfriendlyname", scanResult.operatorFriendlyName);
                            r.put("venuename", scanResult.venueName);
                        }
                        arr.put(r);
                    }
                    j.put("scanresults", arr);
                    res = TextEncoder.encode(j.toString());
                }
            }
        }catch (Exception e){
            res+="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetWifiScanResults");
        }
        return res;
    }

    // Parameters arrive as "key=value" pairs separated by '|'
    public static String getPing(String query)
    {
        // Any number that fails to parse (count, timeout, sleep, and so on) throws into the outer
        // catch, so the caller receives "|ERROR=" plus the parse message.
        String res = "";
        try {
            String host = "";
            int count = 3;
            int timeout = 5000;
            double sleep = 1000;
            int deadline = 25000;
            int ttl = 128;
            int bufferSize = 32;
            boolean verbose = false;
            boolean resolve = false;
            String pingProtocol = null;
            boolean onlyIPv6 = false;
            String[] parts = query.split(Pattern.quote("|"));
            for(int i=0; i<parts.length;i++) {
                // The host check is a separate if, so a "host=" part also runs through the else-if
                // chain below, where no other prefix matches it.
                if (parts[i].startsWith("host="))
                {
                    host = parts[i].substring(5);
                }
                if (parts[i].startsWith("pingProtocol="))
                {
                    pingProtocol = parts[i].substring(13);
                }
                else if (parts[i].startsWith("count="))
                {
                    String countStr = parts[i].substring(6);
                    count = Integer.parseInt(countStr);
                }
                else if (parts[i].startsWith("timeout="))
                {
                    String timeoutStr = parts[i].substring(8);
                    timeout = Integer.parseInt(timeoutStr);
                }
                else if (parts[i].startsWith("sleep="))
                {
                    String sleepStr = parts[i].substring(6);
                    sleep = Double.parseDouble(sleepStr);
                }
                else if (parts[i].startsWith("deadline="))
                {
                    String deadlineStr = parts[i].substring(9);
                    deadline = Integer.parseInt(deadlineStr);
                }
                else if (parts[i].startsWith("ttl="))
                {
                    String ttlStr = parts[i].substring(4);
                    ttl = Integer.parseInt(ttlStr);
                }
                else if (parts[i].startsWith("bufferSize="))
                {
                    String bufferSizeStr = parts[i].substring(11);
                    bufferSize = Integer.parseInt(bufferSizeStr);
                }
                else if (parts[i].startsWith("resolve="))
                {
                    resolve = parts[i].substring(8).equals("1");
                }
                else if (parts[i].startsWith("ipv4only="))
                {
                    onlyIPv6 = !parts[i].substring(9).equals("1");
                }
                else if (parts[i].startsWith("ipv6only="))
                {
                    onlyIPv6 = parts[i].substring(9).equals("1");
                }
                else if (parts[i].startsWith("verbose="))
                {
                    verbose = parts[i].substring(8).equals("1");
                }
            }

            // Protocol "TWAMP" delegates to PacketLossTwamp and reads its shared static lastResult
            // afterwards, so the call must complete before the fields are read. sleep is truncated
            // to a whole number of milliseconds, for example 1500.7 becomes 1500.
            if("TWAMP".equals(pingProtocol))
            {
                com.bradania.android.sdk.Public.PacketLossTwamp.runTest(host, count, 2112, (long)sleep, 44);
                StringBuilder stringPingSamples = new StringBuilder();
                if(com.bradania.android.sdk.Public.PacketLossTwamp.lastResult != null)
                {
                    for (Long st : com.bradania.android.sdk.Public.PacketLossTwamp.lastResult.pingSamples) {
                        // Each sample is followed by a colon, so samples 12 and 15 give "12:15:".
                        stringPingSamples.append(st).append(":");
                    }
                    int jitter = com.bradania.android.sdk.Public.PacketLossTwamp.lastResult.jitter;
                    int ping = com.bradania.android.sdk.Public.PacketLossTwamp.lastResult.ping;
                    // values above 2000 ms are reported as -1
                    if(ping> 2000) ping = -1;
                    if(jitter> 2000) jitter = -1;
                    // res starts empty, so this output begins with a leading '|', as in
                    // "|Ping=20|Jitter=3|...".
                    res = res + "|Ping=" + ping;
                    res = res + "|Jitter=" + jitter;
                    if (stringPingSamples.length() > 0)
                        res = res + "|PingSamples=" + stringPingSamples;
                    res = res + "|PacketDiscard=" + com.bradania.android.sdk.Public.PacketLossTwamp.lastResult.packetDiscard;
                    res = res + "|PacketLoss=" + com.bradania.android.sdk.Public.PacketLossTwamp.lastResult.packetLoss;
                    res = res + "|OutOfOrderCount=" + com.bradania.android.sdk.Public.PacketLossTwamp.lastResult.outOfOrder;
                }

                else
                {
                    // A null lastResult means the test produced nothing; this yields
                    // "|TestStatus=ERROR|ERROR=No Conn".
                    res = String.format("%s|%s|%s", res, "TestStatus=ERROR", "ERROR=No Conn");
                }
                return res;
            }

            // TCP and HTTP pings go to NetworkTester, and their result is formatted by
            // formatPingResult; any other or absent protocol falls through to pingHost.
            if("TCP".equals(pingProtocol))
            {
                return formatPingResult(NetworkTester.tcpPing(host, count, (long)sleep));
            }

            if("HTTP".equals(pingProtocol))
            {
                return formatPingResult(NetworkTester.httpPing(host, count, (long)sleep));
            }

            // pingHost resolves the host itself; an empty Error field is treated as success.
            Ping ping = pingHost(host, count, timeout, deadline, sleep, ttl, bufferSize, resolve,onlyIPv6);
            if (ping.Error.isEmpty()) {
                // The bracketed list text of Times becomes a bare comma-separated list, for
                // example "[12.1, 13.4]" becomes "12.1,13.4".
                res = String.format("ip=%s|hostname=%s|result=%s", ping.Address, ping.Hostname, ping.Times.toString().replace("[", "").replace("]", "").replace(", ", ","));
                // sent, received, lost, loss percent
                if (ping.Sent > 0)
                    res = String.format(Locale.US,"%s|packetStats=%d,%d,%d,%d", res, ping.Sent, ping.Received, ping.Sent-ping.Received, (ping.Sent-ping.Received)*100/ping.Sent);
                else
                    res = String.format(Locale.US,"%s|packetStats=-,-,-,-", res);

                // min, average, max, standard deviation, spread percent
                if (ping.PingTimes.size() > 0)
                    res = String.format(Locale.US,"%s|rttStats=%.1f,%.1f,%.1f,%.1f,%d", res, ping.MinPing, ping.AveragePing, ping.MaxPing, ping.StandardDeviation, (int)((ping.MaxPing!=0.0)?(100.0*(ping.MaxPing-ping.MinPing)/ping.MaxPing):0.0));
                else
                    res = String.format(Locale.US,"%s|rttStats=-,-,-,-,-", res);

                // request and reply per packet, payload plus 28 header bytes
                int bandwidthByte = ping.Sent * 2 * (bufferSize+28);
                // With the defaults, 3 packets and a 32-byte buffer give 3*2*(32+28) = 360 bytes.
                res = res + "|bandwidth=" + bandwidthByte;
                res = res + "|PacketDiscard=" + ping.packetDiscard;
                res = res + "|OutOfOrderCount=" + ping.outOfOrderCount;
                // The raw ping text is included, encoded, only when verbose=1 was passed.
                if (verbose)
                    res = String.format("%s|text=%s", res, TextEncoder.encode(ping.Result));
            }
            else
                res = String.format("%s%s%s%s", "|ERROR=", ping.Error, ((verbose) ? "|text=" + TextEncoder.encode(ping.Result) : ""),"");
        }
        catch (Exception e){
            res+="|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetPing");
        }
        return res;
    }

    // Parameters arrive as "key=value" pairs separated by '|'; falls back to fixed services
    public static String fetchPublicIp(String input) {
        // Returns the address text that the first non-empty response parses to, "" when nothing
        // usable came back, or an "|ERROR=" string when an unexpected exception occurs, such as a
        // bad maxBytes value.
        String publicIP = "";
        try {
            String url = "";
            int maxBytes = 1024;
            String[] parts = input.split(Pattern.quote("|"));
            for(int i=0; i<parts.length;i++) {
                if (parts[i].startsWith("url="))
                {
                    url = parts[i].substring(4);
                }
                else if (parts[i].startsWith("maxBytes="))
                {
                    String str = parts[i].substring(9);
                    maxBytes = Integer.parseInt(str);
                }
            }
            String response = "";
            // An empty or missing url skips the custom request, and the fixed services below are
            // then tried in order, each only while the response is still null or empty.
            if (!url.isEmpty()) {
                response = readPageText(url, maxBytes);
            }
            if (response == null || response.isEmpty()) {
                response = readPageText("https://ip-logger.example/ip", maxBytes);
            }
            if (response == null || response.isEmpty()) {
                response = readPageText("http://checkip.amazonaws.com", maxBytes);
            }
            if (response == null || response.isEmpty()) {
                response = readPageText("https://api.ipify.org", maxBytes);
            }
            InetAddress addr = null;
            if (response != null && !response.isEmpty()) {
                try {
                    // Parsing the response through InetAddress both checks it and normalizes it to
                    // a plain address string. Lookup and security failures are only logged, which
                    // leaves publicIP as "".
                    addr = InetAddress.getByName(response);
                } catch (UnknownHostException e) {
                    EDebug.l("@ ProbeCommands::GetPublicIP(): UnknownHostException IP -> " + e.getMessage());
                } catch (SecurityException e) {
                    EDebug.l("@ ProbeCommands::GetPublicIP(): SecurityException IP -> " + e.getMessage());
                }
            }
            if (addr != null)
                publicIP = addr.getHostAddress();
        }catch (Exception e){
            publicIP = "|ERROR=" + e.getMessage();
            EDebug.l(e, "ProbeCommands:GetPublicIP");
        }
        return publicIP;
    }

    /**
     * Variant for a caller that already holds an InetAddress; it forwards every argument unchanged
     * to getPing.
     */
    public static Ping ping(String mPingURL, InetAddress inetAddress, int pingCount, int timeout, int mDeadline, double mSleepBetweenAttempts, int mPingTTL, int mSize, boolean resolve, boolean onlyIPv6) {
        return getPing(mPingURL, inetAddress, pingCount, timeout, mDeadline, mSleepBetweenAttempts, mPingTTL, mSize, resolve, onlyIPv6);
    }

    // Resolves the host itself before pinging
    public static Ping pingHost(String mPingURL, int pingCount, int timeout, int mDeadline, double mSleepBetweenAttempts, int mPingTTL, int mSize, boolean resolve, boolean onlyIPv6) {
        // Passing null makes getPing leave the host resolution to ping. ping() is the variant for a caller
        // that already has an address.
        return getPing(mPingURL, null, pingCount, timeout, mDeadline, mSleepBetweenAttempts, mPingTTL, mSize, resolve, onlyIPv6);
    }

}

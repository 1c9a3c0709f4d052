/*
 * Runs network probes driven by pipe-separated "key=value" command strings and returns their
 * results as pipe-separated text. The text never comes back as an exception: failures are appended
 * as "|ERROR=" plus the exception message. getTraceRoute resolves a target with getFirstHostIp and
 * probes it one TTL at a time with ping. It can also measure MTU and TCP connect time. The other
 * methods cover reverse DNS, forward DNS, a TCP connect timer and an HTTP GET that follows
 * redirects by hand and reports sizes and timings. All methods are static and keep their state in
 * locals.
 */
package com.bradania.android.sdk.probe;
import android.telephony.PhoneStateListener;
import com.bradania.android.sdk.Models.Probe.Ping;
import com.bradania.android.sdk.Public.EDebug;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Pattern;

public class ProbeCommands {

    private static Thread workerThread;
    static PhoneStateListener phoneStateListener;

    /**
     * Returns "ip=..|hostname=.." then one "|ip=#hostname=#mtu=#rttl=#pings=" record per hop, then
     * "|bandwidth=" and an optional "|TCP=ip#ms". startTime and timeout let the caller cancel
     * between hops; timeout <= 0 disables that check.
     */
    public static String getTraceRoute(String input, long startTime, int timeout) {
        String ret = "";
        String host = "";
        int count = 3;
        int pingTimeout = 5000;
        int deadline = 15000;
        double sleep = 300;
        int ttl = 128;
        int ttlStart = 1;
        int bufferSize = 56;
        boolean doResolve = true;
        boolean ipv4Only = true;
        boolean ipv6Only = false;
        boolean doMtu = false;
        boolean doTcpConnection = false;
        int port = 80;
        int totalSent = 0;
        try {
            // The last occurrence of a key wins; unknown keys are ignored. A malformed number
            // throws NumberFormatException, which lands in the catch and yields "|ERROR=...".
            String[] parameters = input.split(Pattern.quote("|"));
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].startsWith("host=")) {
                    host = parameters[i].substring(5);
                } else if (parameters[i].startsWith("count=")) {
                    // deadline is recomputed whenever count or timeout is set, as count * pingTimeout
                    // (defaults: 3 * 5000 = 15000 ms). An explicit deadline= only holds if it
                    // comes after both.
                    count = Integer.parseInt(parameters[i].substring(6));
                    deadline = count * pingTimeout;
                } else if (parameters[i].startsWith("timeout=")) {
                    pingTimeout = Integer.parseInt(parameters[i].substring(8));
                    deadline = count * pingTimeout;
                } else if (parameters[i].startsWith("deadline=")) {
                    deadline = Integer.parseInt(parameters[i].substring(9));
                } else if (parameters[i].startsWith("sleep=")) {
                    sleep = Double.parseDouble(parameters[i].substring(6));
                } else if (parameters[i].startsWith("ttl=")) {
                    ttl = Integer.parseInt(parameters[i].substring(4));
                } else if (parameters[i].startsWith("ttlStart=")) {
                    ttlStart = Integer.parseInt(parameters[i].substring(9));
                } else if (parameters[i].startsWith("bufferSize=")) {
                    bufferSize = Integer.parseInt(parameters[i].substring(11));
                } else if (parameters[i].startsWith("resolve=")) {
                    doResolve = parameters[i].substring(8).equals("1");
                } else if (parameters[i].startsWith("ipv4only=")) {
                    // ipv4only and ipv6only each force the other to the opposite value, so the
                    // later key decides, e.g. "ipv4only=1|ipv6only=1" ends as IPv6 only.
                    ipv4Only = parameters[i].substring(9).equals("1");
                    ipv6Only = !ipv4Only;
                } else if (parameters[i].startsWith("ipv6only=")) {
                    ipv6Only = parameters[i].substring(9).equals("1");
                    ipv4Only = !ipv6Only;
                } else if (parameters[i].startsWith("mtu=")) {
                    doMtu = parameters[i].substring(4).equals("1");
                } else if (parameters[i].startsWith("tcpPort=")) {
                    port = Integer.parseInt(parameters[i].substring(8));
                    doTcpConnection = true;
                }
            }
            // An empty result or one starting with "|ERROR=" is passed back unchanged to the
            // caller instead of a route.
            String hostIp = getFirstHostIp(host, ipv4Only, ipv6Only);
            if (hostIp.isEmpty() || hostIp.startsWith("|ERROR=")) {
                return hostIp;
            }
            String hostname = host;
            // When the host was given as a literal address it equals the resolved IP, so a reverse
            // lookup supplies the hostname field instead.
            if (hostIp.equals(host))
                hostname = InetAddress.getByName(hostIp).getCanonicalHostName();
            ret = "ip=" + hostIp + "|hostname=" + hostname;
            // TTLs run from ttlStart up to ttl - 1, since ttl itself is exclusive; with the
            // defaults that is 1..127.
            for (int i = ttlStart; i < ttl; i++) {
                // Cancellation is checked only before each hop, so a hop already started runs to
                // its own deadline.
                if (timeout > 0 && System.currentTimeMillis() - startTime > timeout) {
                    ret += "|CANCELLED";
                    break;
                }

                // A single probe limited to TTL i finds the hop. Its wait and deadline are both
                // pingTimeout.
                Ping hop = ping(hostIp, InetAddress.getByName(hostIp), 1, pingTimeout, pingTimeout, sleep, i, bufferSize, doResolve, ipv6Only);
                totalSent += hop.Sent;
                // A hop that answered gets a second, full ping series of count probes with the
                // full ttl, aimed at the replying address, so rttl and pings describe that router
                // rather than the TTL-limited probe.
                if (!hop.ReplyAddress.isEmpty()) {
                    String mtu = doMtu ? getPingMtu(hop.ReplyAddress, InetAddress.getByName(hop.ReplyAddress), pingTimeout, pingTimeout, ipv6Only) : "";
                    Ping all = ping(hop.ReplyAddress, InetAddress.getByName(hop.ReplyAddress), count, pingTimeout, deadline, sleep, ttl, bufferSize, doResolve, ipv6Only);
                    totalSent += all.Sent;
                    // Hop fields are joined with "#" because "|" separates records; the pings list
                    // is flattened, e.g. "[12.1, 13.4]" becomes "12.1,13.4".
                    ret += "|ip=" + hop.ReplyAddress + "#hostname=" + hop.ReplyHostname + "#mtu=" + mtu + "#rttl=" + all.RTTL +
                            "#pings=" + all.Times.toString().replace("[", "").replace("]", "").replace(", ", ",");
                } else {
                    // A silent hop keeps empty ip, hostname and mtu fields but still reports the
                    // single probe's rttl and times.
                    ret += "|ip=#hostname=#mtu=#rttl=" + hop.RTTL + "#pings=" + hop.Times.toString().replace("[", "").replace("]", "").replace(", ", ",");
                    if (!hop.Error.isEmpty()) {
                        ret += "|ERROR=" + hop.Error;
                    }
                }
                // The trace ends when a probe reports status "OK" or returns an empty Result; any
                // other outcome moves on to the next TTL.
                if (hop.Status.equals("OK") || hop.Result.isEmpty()) {
                    break;
                }
            }
            // Each sent probe is counted twice at bufferSize + 28 bytes, e.g. 10 probes with
            // bufferSize 56 give 10 * 2 * 84 = 1680.
            ret += "|bandwidth=" + totalSent * 2 * (bufferSize + 28);
            if (doTcpConnection) {
                // measureTcpConnectTime yields -1 when the connection fails, so "TCP=ip#-1" marks
                // an unreachable port.
                long connectTime = measureTcpConnectTime(hostIp, port);
                ret += "|TCP=" + hostIp + "#" + Long.toString(connectTime);
            }
            return ret;
        } catch (Exception ex) {
            ret += "|ERROR=" + ex.getMessage();
            EDebug.l(ex, "ProbeCommands:GetTraceRoute");
        }
        return ret;
    }

    /**
     * Reverse-resolves the "ip=" value to a canonical hostname; a missing ip returns "". With
     * "timing=1" the lookup duration in ms is appended.
     */
    public static String getIpToHostname(String input) {
        String ip = "";
        String ret = "";
        boolean timing = false;
        long startTime = 0;
        try {
            String[] parameters = input.split(Pattern.quote("|"));
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].startsWith("ip=")) {
                    ip = parameters[i].substring(3);
                }
                else if (parameters[i].startsWith("timing=")) {
                    timing = parameters[i].substring(7).equals("1");
                }
            }
            if (ip.isEmpty()) {
                return "";
            }
            // The clock starts only after parsing, so startTime stays 0 if parsing throws and the
            // catch then omits timing.
            startTime = System.currentTimeMillis();
            InetAddress addr = InetAddress.getByName(ip);
            ret = addr.getCanonicalHostName();
            if (timing) {
                ret += "|timing=" + (System.currentTimeMillis() - startTime);
            }
        } catch (Exception ex) {
            if (timing && startTime != 0) {
                ret += "|timing=" + (System.currentTimeMillis() - startTime);
            }
            ret += "|ERROR=" + ex.getMessage();
            EDebug.l(ex, "ProbeCommands:GetIP2DN");
        }
        return ret;
    }

    /**
     * Resolves "name=" to all its addresses, joined by "|", optionally filtered to one address
     * family, with an optional "|timing=" lookup duration.
     */
    public static String getHostnameToIps(String input) {
        String name = "";
        String ret = "";
        boolean ipv4Only = false;
        boolean ipv6Only = false;
        boolean timing = false;
        long startTime = 0;
        try {
            String[] parameters = input.split(Pattern.quote("|"));
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].startsWith("name=")) {
                    name = parameters[i].substring(5);
                } else if (parameters[i].startsWith("ipv4only=")) {
                    ipv4Only = parameters[i].substring(9).equals("1");
                } else if (parameters[i].startsWith("ipv6only=")) {
                    ipv6Only = parameters[i].substring(9).equals("1");
                }
                else if (parameters[i].startsWith("timing=")) {
                    timing = parameters[i].substring(7).equals("1");
                }
            }
            if (name.isEmpty()) {
                return "";
            }
            // Asking for both families at once is treated as a request with no answer and returns
            // "" without a lookup.
            if (ipv4Only && ipv6Only) {
                return "";
            }
            startTime = System.currentTimeMillis();
            InetAddress[] addr = InetAddress.getAllByName(name);
            if (addr != null && addr.length > 0) {
                for (int i = 0; i < addr.length; i++) {
                    if (ipv4Only || ipv6Only) {
                        // The filter compares exact classes, so only plain Inet4Address or
                        // Inet6Address instances pass; if every address is filtered out, the
                        // result is just the timing field or "".
                        if (ipv4Only && addr[i].getClass() == Inet4Address.class
                                || ipv6Only && addr[i].getClass() == Inet6Address.class) {
                            if (!ret.isEmpty())
                                ret += "|";
                            ret += addr[i].getHostAddress();
                        }
                    } else {
                        if (!ret.isEmpty())
                            ret += "|";
                        ret += addr[i].getHostAddress();
                    }
                }
                if (timing) {
                    ret += "|timing=" + (System.currentTimeMillis() - startTime);
                }
            }
        } catch (Exception ex) {
            if (timing && startTime != 0) {
                ret += "|timing=" + (System.currentTimeMillis() - startTime);
            }
            ret += "|ERROR=" + ex.getMessage();
            EDebug.l(ex, "ProbeCommands:GetDN2IP");
        }
        return ret;
    }

    /**
     * Resolves "host=" and times one TCP connect to "port=", returning
     * "ip=..|hostname=..|connectTime=ms"; the connect waits at most 5000 ms.
     */
    public static String getTcpConnectionTime(String input) {
        String host = "";
        int port = -1;
        String ret = "";
        boolean ipv4Only = false;
        boolean ipv6Only = false;
        try {
            String[] parameters = input.split(Pattern.quote("|"));
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].startsWith("host="))
                    host = parameters[i].substring(5);
                else if (parameters[i].startsWith("port="))
                    port = Integer.parseInt(parameters[i].substring(5));
                else if (parameters[i].startsWith("resolve="))
                    parameters[i].substring(8).equals("1");
                else if (parameters[i].startsWith("ipv4only="))
                    ipv4Only = parameters[i].substring(9).equals("1");
                else if (parameters[i].startsWith("ipv6only="))
                    ipv6Only = parameters[i].substring(9).equals("1");
            }
            // Without a "port=" key, port stays -1 and the result is "|ERROR:port=-1"; note the
            // colon here, unlike the "=" used by other errors.
            if (port < 0 || port > 65535) {
                return "|ERROR:port=" + port;
            }
            String hostIp = getFirstHostIp(host, ipv4Only, ipv6Only);
            if (hostIp.isEmpty() || hostIp.startsWith("|ERROR=")) {
                return hostIp;
            }
            InetSocketAddress addr = new InetSocketAddress(hostIp, port);
            Socket sock = new Socket();
            try {
                long timeBefore = System.currentTimeMillis();
                int timeout = 5 * 1000;
                sock.connect(addr, timeout);
                long timeAfter = System.currentTimeMillis();
                long time = timeAfter - timeBefore;
                ret = "ip=" + hostIp + "|hostname=" + addr.getHostName() + "|connectTime=" + time;
            } finally {
                // Closing in finally releases the socket whether the connect succeeded, timed out
                // or was refused; a connect failure still reaches the outer catch.
                sock.close();
            }
        } catch (Exception ex) {
            ret += "|ERROR=" + ex.getMessage();
            EDebug.l(ex, "ProbeCommands:GetTCPConnectionTime");
        }
        return ret;
    }

    /**
     * Returns the connect duration in ms, or -1 if resolving, connecting or closing throws; it
     * uses the same fixed 5000 ms connect timeout.
     */
    public static long measureTcpConnectTime(String host, int port) {
        long time = -1;
        try {
            InetSocketAddress addr = new InetSocketAddress(host, port);
            Socket sock = new Socket();
            try {
                long timeBefore = System.currentTimeMillis();
                int timeout = 5 * 1000;
                sock.connect(addr, timeout);
                long timeAfter = System.currentTimeMillis();
                time = timeAfter - timeBefore;
            } finally {
                sock.close();
            }

        } catch (Exception ex) {
            EDebug.l(ex, "ProbeCommands:GetTCPConnectionTime");
        }
        return time;
    }

    /**
     * Fetches "url=" with GET and returns
     * "|code=|length=|read=|time=|firstByte=|headersBytes=|bandwidth=|status=". Times are ms since
     * the first request, so they include any redirects.
     */
    public static String getHttpGetResponse(String input) {
        String url = "";
        StringBuilder ret = new StringBuilder();
        try {
            int timeout = 60 * 1000;
            // The default limit is 20 * 1024 * 1024 = 20971520 bytes of body.
            int maxBytes = 20 * 1024 * 1024;
            String customUserAgent = null;
            boolean useKeepAlive = false;
            boolean useCaches = false;
            boolean followRedirects = true;
            int maxRedirects = 5;

            String[] parameters = input.split(Pattern.quote("|"));
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].startsWith("url="))
                    url = parameters[i].substring(4);
                else if (parameters[i].startsWith("timeout="))
                    timeout = Integer.parseInt(parameters[i].substring(8));
                else if (parameters[i].startsWith("maxBytes="))
                    maxBytes = Integer.parseInt(parameters[i].substring(9));
                else if (parameters[i].startsWith("userAgent="))
                    customUserAgent = parameters[i].substring(10);
                else if (parameters[i].startsWith("preload="))
                    parameters[i].substring(8).equals("1");
                else if (parameters[i].startsWith("keepAlive="))
                    useKeepAlive = parameters[i].substring(10).equals("1");
                else if (parameters[i].startsWith("resolveDNS="))
                    parameters[i].substring(11).equals("1");
                else if (parameters[i].startsWith("returnHeaders="))
                    parameters[i].substring(14).equals("1");
                else if (parameters[i].startsWith("useCache="))
                    useCaches = parameters[i].substring(8).equals("1");
                else if (parameters[i].startsWith("unsafeHeaders="))
                    parameters[i].substring(14).equals("1");
                else if (parameters[i].startsWith("autoRedirect="))
                    followRedirects = parameters[i].substring(13).equals("1");
                else if (parameters[i].startsWith("offset="))
                    Integer.parseInt(parameters[i].substring(7));
                else if (parameters[i].startsWith("maxRedirects="))
                    maxRedirects = Integer.parseInt(parameters[i].substring(13));
            }

            long startTime = System.currentTimeMillis();
            int redirectCount = 0;
            long firstByteTime = startTime;
            long onCompletionTime;
            BufferedInputStream in;
            long totalBytesRead = 0;
            String error = "OK";
            int headerSize = 0;
            // The loop repeats only through the redirect continue below; every other path reaches
            // the final break, so one response is read.
            while (true) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setDefaultUseCaches(useCaches);
                conn.setUseCaches(useCaches);
                conn.setInstanceFollowRedirects(false); // important!
                if (!useKeepAlive) {
                    conn.setRequestProperty("Connection", "close");
                }
                if (customUserAgent != null) {
                    conn.setRequestProperty("User-Agent", customUserAgent);
                }

                // Request header sizes are summed over every attempt, redirects included, while
                // response headers are added only once for the final response.
                headerSize += HttpHeaderSizes.getRequestHeaderSize(conn);

                conn.connect();
                int responseCode = conn.getResponseCode();
                // Only 301, 302 and 303 are followed; other codes, including 307 and 308, are read
                // as the final response.
                if (followRedirects) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER: {
                            redirectCount++;
                            // too many redirects or no Location: read this response as it is
                            if (redirectCount > maxRedirects || conn.getHeaderField("Location") == null) {
                                // This break leaves only the switch, so the redirect response
                                // itself is read and reported below.
                                break;
                            }
                            // get redirect url from "location" header field
                            String newUrl = conn.getHeaderField("Location");
                            url = new URL(new URL(url), newUrl).toExternalForm();
                            conn.disconnect();
                            continue;
                        }
                    }
                }
                long firstHeaderRead = System.currentTimeMillis();

                try {
                    int returnCode = conn.getResponseCode();
                    ret.append("|code=" + returnCode);
                    ret.append("|length=" + conn.getContentLength());

                    // Codes of 400 and above have their body read from the error stream so it
                    // still counts toward read and bandwidth.
                    if (returnCode < 400) {
                        in = new BufferedInputStream(conn.getInputStream());
                    } else {
                        in = new BufferedInputStream(conn.getErrorStream());
                    }

                    onCompletionTime = System.currentTimeMillis();

                    // Buffer for reading the response body.
                    byte[] bytearray = new byte[8 * 1024];
                    int bytesRead = 0;

                    // Read until end of stream, the byte limit or the timeout, whichever comes first.
                    while ((bytesRead = in.read(bytearray)) != -1) {
                        long read = System.currentTimeMillis();
                        // firstByteTime starts at startTime, so an empty body reports firstByte=0.
                        if (totalBytesRead == 0) {
                            firstByteTime = read;
                        }

                        long readTime = System.currentTimeMillis();
                        totalBytesRead += bytesRead;
                        // The limit is checked after counting a chunk, so read can exceed maxBytes
                        // by up to one 8192-byte buffer.
                        if (totalBytesRead >= maxBytes) {
                            error = "maxbytes";
                            EDebug.l("ProbeCommands:GetHTTPGETResponse:MAXBYTES: %d:%d", totalBytesRead, maxBytes);
                            break;
                        }
                        // The overall timeout is checked only between chunks, measured from the
                        // first request, so a slow read can still wait up to the socket read
                        // timeout.
                        long passedTime = readTime - startTime;
                        if (passedTime >= timeout) {
                            error = "timeout";
                            EDebug.l("ProbeCommands:GetHTTPGETResponse:TIMEOUT: %d:%d", passedTime, timeout);
                            break;
                        }
                    }
                    long endTime = System.currentTimeMillis();

                    headerSize += HttpHeaderSizes.getResponseHeaderSize(conn);

                    ret.append("|read=" + totalBytesRead + "|time=" + (endTime - startTime)
                            + "|firstByte=" + (firstByteTime - startTime)
                            + "|headersBytes=" + headerSize + "|bandwidth=" + (headerSize + totalBytesRead));
                    // error starts as "OK" and is never emptied, so status is always present: OK,
                    // maxbytes or timeout.
                    if (!error.isEmpty())
                        ret.append("|status=" + error);
                } catch (Exception e) {
                    ret.append("|ERROR=" + e.getMessage());
                    EDebug.l(e, "ProbeCommands:GetHTTPGETResponse");
                } finally {
                    conn.disconnect();
                }
                break;
            }
        } catch (Exception ex) {
            ret.append("|ERROR=" + ex.getMessage());
            EDebug.l(ex, "ProbeCommands:GetHTTPGETResponse");
        }
        return ret.toString();
    }

}

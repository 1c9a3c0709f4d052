/*
 * Runs network measurements on the device and reports each one as a single string of pipe-prefixed
 * key=value fields, such as "|code=200|read=512". getHttpPostFullResponse sends a POST, follows
 * redirects by hand and times the body download. getPageLoadResponse mutes the music stream,
 * resolves the host, hands the page to a PageLoadProbe and polls shared one-element arrays that
 * the probe's callback fills in. It then appends speed, the app's traffic delta and a final
 * TestStatus. Both methods read their settings from the same "|"-separated command format and turn
 * every failure into an "|ERROR=" field instead of throwing.
 */
package com.bradania.android.sdk.probe;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.util.DisplayMetrics;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.location.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ProbeCommands {

    static PhoneStateListener phoneStateListener;
    private static Thread workerThread;

    /**
     * Parses the command, sends the POST and reads at most maxBytes of the body. The result holds
     * code, length, read, time, firstByte, headersBytes, bandwidth, the optional encoded headers,
     * the encoded body and status. Exceptions raised after the connection exists are caught by the
     * inner handler, which still disconnects. Parse errors and errors during the redirect loop
     * reach the outer handler. Either way an "|ERROR=" field is appended, after any fields already
     * written.
     */
    public static String getHttpPostFullResponse(String command) {
        StringBuilder result = new StringBuilder();
        try {
            // Pattern.quote is needed because a bare "|" is a regex alternation and would split
            // between every character. Unknown keys are ignored, and for a repeated key the last
            // one wins.
            String[] params = command.split(Pattern.quote("|"));
            String url = "";
            String headers = "";
            String contentType = "application/json;charset=UTF-8";
            String postData = "";
            String userAgent = null;
            int timeOut = 60000;
            int maxBytes = 1048576;
            boolean preloadsni = false, keepAlive = false, resolveDNS = false, returnHeaders = true, useCache = false, unsafeHeaders = false;
            boolean autoRedirect = true;
            int offset = 0;
            int maxRedirects = 5;

            for (int i = 0; i < params.length; i++) {
                if( params[i].startsWith( "url=" ) ) {
                    url = params[i].substring( 4 );
                }
                else if( params[i].startsWith( "headers=" ) ) {
                    headers = params[i].substring( 8 );
                }
                else if( params[i].startsWith( "contentType=" ) ) {
                    contentType = params[i].substring( 12 );
                }
                else if( params[i].startsWith( "postData=" ) ) {
                    postData = params[i].substring( 9 );
                    // Only postData and headers are passed through HttpHeaderSizes.decode, so they
                    // can carry "|" and CRLF without breaking the split above.
                    postData = HttpHeaderSizes.decode( postData );
                }
                else if( params[i].startsWith( "timeout=" ) ) {
                    timeOut = Integer.parseInt( params[i].substring( 8 ) );
                }
                else if( params[i].startsWith( "maxBytes=" ) ) {
                    maxBytes = Integer.parseInt( params[i].substring( 9 ) );
                }
                else if( params[i].startsWith( "userAgent=" ) ) {
                    userAgent = params[i].substring( 10 );
                }
                else if( params[i].startsWith( "preload=" ) ) {
                    preloadsni = params[i].substring( 8 ).equals("1");
                }
                else if( params[i].startsWith( "keepAlive=" ) ) {
                    keepAlive = params[i].substring( 10 ).equals("1");
                }
                else if( params[i].startsWith( "resolveDNS=" ) ) {
                    resolveDNS = params[i].substring( 11 ).equals("1");
                }
                else if( params[i].startsWith( "returnHeaders=" ) ) {
                    returnHeaders = params[i].substring( 14 ).equals("1");
                }
                else if( params[i].startsWith( "useCache=" ) ) {
                    useCache = params[i].substring( 9 ).equals("1");
                }
                else if( params[i].startsWith( "unsafeHeaders=" ) ) {
                    unsafeHeaders = params[i].substring( 14 ).equals("1");
                }
                else if( params[i].startsWith( "autoRedirect=" ) ) {
                    autoRedirect = params[i].substring( 13 ).equals("1");
                }
                else if( params[i].startsWith( "offset=" ) ) {
                    offset = Integer.parseInt( params[i].substring( 7 ) );
                }
                else if( params[i].startsWith( "maxRedirects=" ) ) {
                    maxRedirects = Integer.parseInt( params[i].substring( 13 ) );
                }
            }
            StringBuilder resultHeaders = new StringBuilder();
            ByteArrayOutputStream bodybytes = new ByteArrayOutputStream();
            long bytesRead = 0;
            // The clock starts before connecting, so connect, redirects and upload all count
            // against timeOut and toward the reported time and firstByte.
            long startReadTime = System.currentTimeMillis();
            long endReadTime = 0;
            // Stays equal to startReadTime when the body is empty, which makes firstByte report 0.
            long firstByteTime = startReadTime;
            long headersSize = 0;
            String reasonForStop = "OK";
            InputStream is = null;
            HttpURLConnection conn = null;
            int response = 0;
            int numRedirects = 0;
            // Each pass builds a fresh connection to the current url and resends the whole body.
            // The loop ends at the final break unless a followed redirect reaches continue.
            for( ; ; ) {
                conn = (HttpURLConnection) new URL( url ).openConnection();
                conn.setRequestMethod( "POST" );
                conn.setRequestProperty( "Content-Type", contentType );
                // writeBytes emits one byte per char, so the char count equals the number of bytes
                // sent and the fixed length matches.
                conn.setFixedLengthStreamingMode( postData.length() );
                conn.setDoInput( true );
                conn.setDoOutput( true );
                conn.setConnectTimeout( timeOut );
                conn.setReadTimeout( timeOut );
                conn.setDefaultUseCaches( useCache );
                conn.setUseCaches( useCache );
                // Redirects are handled by the loop below, so that autoRedirect and maxRedirects
                // decide them and each hop's request headers are counted.
                conn.setInstanceFollowRedirects( false );
                if (!keepAlive) {
                    conn.setRequestProperty("Connection", "close");
                }
                if (userAgent != null) {
                    conn.setRequestProperty("User-Agent", userAgent);
                }
                if (headers != null && !headers.isEmpty()) {
                    // Lines are split on CRLF and then at the first colon only, so values may
                    // contain colons; lines without a colon are skipped. The value is kept as
                    // written, so "X-A: b" sets " b" with its leading space.
                    for (String headerLine : HttpHeaderSizes.decode( headers ).split(Pattern.quote("\r\n"))) {
                        String headerValues[] = headerLine.split(Pattern.quote(":"), 2);
                        if (headerValues.length == 2) {
                            conn.setRequestProperty(headerValues[0], headerValues[1]);
                        }
                    }
                }
                // Summed across every hop. The response header size is added only once, for the
                // final connection.
                headersSize += HttpHeaderSizes.requestHeaderSize( conn );

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(postData);
                os.flush();
                os.close();

                response = conn.getResponseCode();
                if (!autoRedirect) {
                    break;
                }
                // Only 301, 302 and 303 are followed. Any other code falls through to the break
                // and is reported as is.
                switch (response) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    {
                        numRedirects += 1;
                        // This break leaves only the switch, so the outer break returns this
                        // redirect response. With maxRedirects=5 the sixth redirect is reported
                        // rather than followed.
                        if (numRedirects > maxRedirects || conn.getHeaderField("Location") == null) {
                            break;
                        }

                        String location = conn.getHeaderField("Location");
                        URL base = new URL(url);
                        URL next = new URL(base, location);
                        url = next.toExternalForm();
                        conn.disconnect();
                        continue;
                    }
                }
                break;
            }
            if (conn instanceof HttpsURLConnection) {
                // Sets a trust-all socket factory on this connection only, not as the process-wide default
                TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }

                    public void checkServerTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }
                }
                };
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return !hostname.equalsIgnoreCase("www.null.com");
                    }
                });
                ((HttpsURLConnection)conn).setSSLSocketFactory(sc.getSocketFactory());
            }
            try {
                // The code was already fetched in the loop, so this reads the stored status line
                // again.
                response = conn.getResponseCode();
                result.append("|code="+ response);
                result.append("|length="+conn.getContentLength());

                // Codes of 400 and above have their body in the error stream, so that stream is
                // read to capture it.
                if (response >= 400) {
                    is = new BufferedInputStream( conn.getErrorStream() );
                } else {
                    is = new BufferedInputStream( conn.getInputStream() );
                }
                byte[] buf = new byte[8192];
                while( true ) {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    // Set on the first chunk only, giving the time from the start of the request
                    // to the first body byte.
                    if (bytesRead == 0) {
                        firstByteTime = System.currentTimeMillis();
                    }
                    endReadTime = System.currentTimeMillis();
                    bytesRead += len;
                    // Drops the first offset bytes of the body. With offset=10000 and 8192-byte
                    // reads, the first chunk is skipped and the second keeps bytes 1808 to 8191
                    // (6384 bytes). With offset=0 every chunk is kept whole.
                    if (bytesRead >= offset) {
                        bodybytes.write(buf, (int) Math.max(0, offset - (bytesRead - len)), (int) Math.min(len, bytesRead - offset));
                    }
                    // Checked after the chunk is counted, so read can exceed maxBytes by up to one
                    // buffer less a byte.
                    if (bytesRead >= maxBytes) {
                        reasonForStop = "maxbytes";
                        EDebug.l("ProbeCommands:GetHTTPPOSTFullResponse:MAXBYTES: %d:%d", bytesRead, maxBytes);
                        break;
                    }
                    // Measured from before the connection opened, so a slow connect leaves less
                    // time for the body.
                    if (endReadTime-startReadTime >= timeOut) {
                        reasonForStop = "timeout";
                        EDebug.l("ProbeCommands:GetHTTPPOSTFullResponse:TIMEOUT: %d:%d", endReadTime-startReadTime, timeOut);
                        break;
                    }
                }
                endReadTime = System.currentTimeMillis();
                headersSize += HttpHeaderSizes.responseHeaderSize( conn );
                // bandwidth is the summed request and response header sizes plus every body byte
                // read, including the bytes skipped by offset.
                result.append("|read="+bytesRead+"|time="+(endReadTime-startReadTime)+"|firstByte="+(firstByteTime-startReadTime)+"|headersBytes="+headersSize+"|bandwidth="+(headersSize+bytesRead));
                if (returnHeaders) {
                    Map<String, List<String>> map = conn.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        for (String headerVal : entry.getValue()) {
                            resultHeaders.append( entry.getKey() + ": " + headerVal + "\r\n" );
                        }
                    }
                    // Encoded so that "|" and CRLF in header values cannot break the field format.
                    // The body is encoded for the same reason.
                    result.append( "|headers=" + HttpHeaderSizes.encode( resultHeaders.toString() ) );
                }
                result.append("|body=" + HttpHeaderSizes.encode( bodybytes ) );
                // reasonForStop starts as "OK" and is only set to "maxbytes" or "timeout", so
                // status is always appended.
                if (!reasonForStop.isEmpty()) {
                    result.append("|status="+ reasonForStop);
                }
            } catch (Exception ioe) {
                result.append("|ERROR="+ioe.getMessage());
                EDebug.l(ioe, "ProbeCommands:GetHTTPPOSTFullResponse");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            result.append("|ERROR="+e.getMessage());
            EDebug.l(e, "ProbeCommands:GetHTTPPOSTFullResponse");
        }

        return result.toString();
    }

    /**
     * API 23 and later use ADJUST_MUTE on the music stream; older versions fall back to
     * setStreamMute.
     */
    public static void muteAudio(Context context) {
        AudioManager amanager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    /**
     * Mirrors muteAudio so the two calls pair up around a page load.
     */
    public static void unmuteAudio(Context context) {
        AudioManager amanager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Loads a page through PageLoadProbe and reports os, optional dnsLookup, dnsLookupStatus, ch,
     * the probe's result, speed, BytesRead, errors, domains, urls and TestStatus. The class-level
     * lock allows only one page load at a time across callers. The caller blocks for up to timeOut
     * plus afterFrameLoadTimeout plus timeOutReserve, plus a fixed 2 s in the finally block.
     */
    public static synchronized String getPageLoadResponse(final Context context, String command) {
        PageLoadProbe pageLoadProbe = null;
        String result =  "os="+Build.VERSION.RELEASE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result += "-"+Build.VERSION.SECURITY_PATCH;
        }
        // Filled in by the page load callback
        final boolean[] finished = {false};
        // One-element arrays let the anonymous callback write values that this method then polls.
        final String[] pageLoadResult = {""};
        final String[] webviewUserAgent = {""};
        final String[] errors = {""};
        final String[] domains = {""};
        final String[] urls = {""};
        int uid = android.os.Process.myUid();
        Long transferred;
        // Traffic baseline for this app's uid. The later delta also includes the DNS lookup and
        // any other traffic of the app during the test.
        Long prevTransferred = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        try {
            AudioManager amanager=(AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
            // Returning here still runs the finally block, which waits 2 s and calls unmuteAudio.
            // The TestStatus suffix is skipped because the method has already returned.
            if (amanager.isMusicActive()) {
                return result + "|ERROR=isMusicActive";
            }

            String[] params = command.split(Pattern.quote("|"));
            String url = "";
            String userAgent = null;
            int timeOut = 30000;
            int timeOutReserve = 2000;
            int afterFrameLoadTimeout = 0;
            boolean keepCache = false;
            int width = 720;
            int height = 1280;
            // Screen size is the default viewport. Falls back to 720x1280 if the metrics cannot be
            // read, and either value can be overridden by width= and height=.
            try {
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            } catch (Exception e) {
                EDebug.l(e, "ProbeCommands:GetPAGELOADResponse");
            }
            boolean ignoreCertificateError = true;
            boolean browserErrors = false;
            boolean getDomains = false;
            boolean getURLs = false;

            String script = null;
            int threadInterval = 100;
            int filterTopSpeed = 10;

            // Same key=value scheme as the POST command. Only script is decoded, so it may contain
            // "|".
            for (int i = 0; i < params.length; i++) {
                if( params[i].startsWith( "url=" ) ) {
                    url = params[i].substring( 4 );
                }
                else if( params[i].startsWith( "userAgent=" ) ) {
                    userAgent = params[i].substring( 10 );
                }
                else if( params[i].startsWith( "cache=" ) ) {
                    keepCache = params[i].substring( 6 ).equals("1");
                }
                else if( params[i].startsWith( "width=" ) ) {
                    width = Integer.parseInt( params[i].substring( 6 ) );
                }
                else if( params[i].startsWith( "height=" ) ) {
                    height = Integer.parseInt( params[i].substring( 6 ) );
                }
                else if( params[i].startsWith( "ignoreCertificateErrors=" ) ) {
                    ignoreCertificateError = params[i].substring( 24 ).equalsIgnoreCase("1");
                }
                else if( params[i].startsWith( "browserErrors=" ) ) {
                    browserErrors = params[i].substring( 14 ).equals("1");
                }
                else if( params[i].startsWith( "getDomains=" ) ) {
                    getDomains = params[i].substring( 11 ).equalsIgnoreCase("1");
                }
                else if( params[i].startsWith( "getURLs=" ) ) {
                    getURLs = params[i].substring( 8 ).equalsIgnoreCase("1");
                }
                else if( params[i].startsWith( "timeout=" ) ) {
                    timeOut = Integer.parseInt( params[i].substring( 8 ) );
                }
                else if( params[i].startsWith( "timeoutReserve=" ) ) {
                    timeOutReserve = Integer.parseInt( params[i].substring( 15 ) );
                }
                else if( params[i].startsWith( "afterFrameLoadTimeout=" ) ) {
                    afterFrameLoadTimeout = Integer.parseInt( params[i].substring( 22 ) );
                }
                else if( params[i].startsWith( "script=" ) ) {
                    script = params[i].substring( 7 );
                    script = HttpHeaderSizes.decode( script );
                    EDebug.l("ProbeCommands:PAGELOAD:script: %s",script);
                }
                else if( params[i].startsWith( "speedTestThreadInterval=" ) ) {
                    threadInterval = Integer.parseInt( params[i].substring( 24 ) );
                }
                else if( params[i].startsWith( "speedTestFilterTop=" ) ) {
                    filterTopSpeed = Integer.parseInt( params[i].substring( 19 ) );
                }

            }
            // Carries the settings to PageLoadProbe.start. timeout, timeoutReserve and the speed
            // settings stay here and are not put in the Intent.
            final Intent commandIntent = new Intent();
            commandIntent.putExtra("url", url);
            commandIntent.putExtra("userAgent", userAgent);
            commandIntent.putExtra("cache", keepCache);
            commandIntent.putExtra("ignoreCertificateErrors", ignoreCertificateError);
            commandIntent.putExtra("browserErrors", browserErrors);
            commandIntent.putExtra("getDomains", getDomains);
            commandIntent.putExtra("getURLs", getURLs);
            commandIntent.putExtra("width", width);
            commandIntent.putExtra("height", height);
            commandIntent.putExtra("afterFrameLoadTimeout", afterFrameLoadTimeout);

            // Mute audio
            muteAudio(context);

            // Also the start of the page load timeout, so DNS time counts towards it
            long timeBefore = System.currentTimeMillis();
            long timeAfter;

            // Resolves the host before loading, so its time and success are reported apart from
            // the page load. A failure is only recorded and the load still goes ahead.
            try {
                InetAddress.getAllByName(new URL(url).getHost());
                timeAfter = System.currentTimeMillis();
                // A lookup of 5 ms or less is treated as cached and not reported.
                if (timeAfter - timeBefore > 5) {
                    result += "|dnsLookup=" + (timeAfter - timeBefore);
                }
                result += "|dnsLookupStatus=success";
            } catch (Exception e) {
                    result += "|dnsLookupStatus=fail";
            }

            // The callback records the probe's strings, with "" for any missing key, and sets
            // finished, which the wait loops below poll.
            pageLoadProbe = new PageLoadProbe(new PageLoadProbe.ResultCallback() {
                @Override
                public void onResult(Bundle extras) {
                    finished[0] = true;
                    pageLoadResult[0] = extras.getString("result", "");
                    webviewUserAgent[0] = extras.getString("userAgent", "");
                    errors[0] = extras.getString("errors", "");
                    domains[0] = extras.getString("domains", "");
                    urls[0] = extras.getString("urls", "");

                    EDebug.l("ProbeCommands:RESULT_INTENT:pageLoadResult=%s", pageLoadResult[0]);
                    EDebug.l("ProbeCommands:RESULT_INTENT:WebviewUserAgent=%s", webviewUserAgent[0]);
                    EDebug.l("ProbeCommands:RESULT_INTENT:Errors=%s", errors[0]);
                    EDebug.l("ProbeCommands:RESULT_INTENT:Domains=%s", domains[0]);
                    EDebug.l("ProbeCommands:RESULT_INTENT:URLs=%s", urls[0]);
                }
            });
            // The thread interval is set after start, so the probe's first interval may use its
            // own default.
            pageLoadProbe.start(context, commandIntent);
            pageLoadProbe.setThreadInterval(threadInterval);

            boolean timeoutreached = false;
            long opentime = timeBefore;
            // Polls every 100 ms until the callback fires or timeOut has passed since timeBefore.
            while (true) {
                if (System.currentTimeMillis() - opentime >= timeOut) {
                    timeoutreached = true;
                    break;
                }
                if (finished[0]) break;
                NetworkUtils.pause(100);
            }

            // Takes the first whitespace-separated token starting with "Chrome" from the WebView
            // user agent, so "Chrome/99.0" becomes "|ch=99.0".
            if (webviewUserAgent[0] != null && !webviewUserAgent[0].isEmpty()) {
                for (String strpart : webviewUserAgent[0].split( "\\s+" )) {
                    if(strpart.startsWith( "Chrome" )) {
                        result += "|ch=" + strpart.replace( "Chrome/", "" );
                        break;
                    }
                }
            }
            // Appended with no separator, so the probe's result string must begin with its own
            // "|".
            result += pageLoadResult[0];
            if (timeoutreached) {
                result += "|TIMEOUT";
            }
            else {
                // Extra settle time is given only when the page finished in time.
                if (afterFrameLoadTimeout > 0) {
                    NetworkUtils.pause(afterFrameLoadTimeout);
                }
            }
            // The script is injected even after a timeout.
            if (script != null && !script.isEmpty()) {
                pageLoadProbe.injectScript( script );
            }
            // Clears the flag and the result, then waits up to timeOutReserve for a second
            // callback and appends its result. That callback also overwrites errors, domains and
            // urls, so the values appended below come from it.
            if (afterFrameLoadTimeout > 0) {
                finished[0] = false;
                pageLoadResult[0] = "";
                opentime = System.currentTimeMillis();
                while (( System.currentTimeMillis() - opentime < timeOutReserve )) {
                    if (finished[0]) {
                        result += pageLoadResult[0];
                        break;
                    }
                    NetworkUtils.pause(100);
                }
            }
            pageLoadProbe.stop();
            // Read after stop. A null speed leaves the field out.
            Float speed = pageLoadProbe.getSpeed(filterTopSpeed);
            if (speed != null) {
                result += "|speed=" + speed;
            }
            // BytesRead is the uid-wide receive and transmit delta since the baseline, not only
            // the page's bytes.
            transferred = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
            result += "|BytesRead="+(transferred - prevTransferred);
            if (!errors[0].isEmpty()) {
                result += errors[0];
            }
            if (!domains[0].isEmpty()) {
                result += domains[0];
            }
            if (!urls[0].isEmpty()) {
                result += urls[0];
            }


        } catch (Exception e) {
            result += "|ERROR="+e.getMessage();
            EDebug.l(e, "ProbeCommands:GetPAGELOADResponse");
        } finally {
            // Runs on every path, so the probe is stopped and closed even when an exception
            // occurs.
            if (pageLoadProbe != null) {
                pageLoadProbe.stop();
                pageLoadProbe.close();
            }
            // Waits 2 s before restoring the music stream.
            NetworkUtils.pause(2000);
            unmuteAudio(context);
        }
        // Decided by searching the whole string, so TIMEOUT wins over ERROR. An "|ERROR" coming
        // from the probe's own strings also yields error.
        if (result.contains("|TIMEOUT")) {
            result += "|TestStatus=timeout";
        } else if (result.contains("|ERROR")) {
            result += "|TestStatus=error";
        } else {
            result += "|TestStatus=success";
        }
        return result;
    }
}

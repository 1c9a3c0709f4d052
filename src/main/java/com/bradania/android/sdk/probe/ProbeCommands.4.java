/*
 * Runs HTTP measurement probes driven by '|'-separated command strings and returns the results in
 * the same key=value form. getHttpResponse parses its options, follows redirects one hop at a
 * time, and reads the body up to byte and time limits. It reports status, timing, header and body
 * sizes, and the encoded headers and body, with HttpHeaderSizes doing the size counting and
 * encoding. readPageText fetches a page as text under a byte cap, and findVideoUrls uses it to
 * gather googlevideo.com host URLs from several pages.
 */
package com.bradania.android.sdk.probe;
import android.telephony.PhoneStateListener;
import com.bradania.android.sdk.Public.EDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProbeCommands {

    private static Thread listenerThread = null;

    static PhoneStateListener phoneStateListener = null;

    // The command is a '|'-separated list of key=value options.
    public static String getHttpResponse(String command) {
        String rawUrl = "";
        String method = "GET";
        String headerField = "";
        int timeout = 60000;
        int maxBytes = 1024 * 1024;
        int maxRedirects = 5;
        int redirectCount = 0;
        boolean unsafeHeaders = false;
        boolean resolveDNS = false;
        boolean returnHeaders = true;
        boolean useCache = false;
        boolean keepAlive = false;
        boolean preload = false;
        boolean autoRedirect = true;
        int offset = 0;
        String userAgent = null;
        StringBuilder ret = new StringBuilder();
        String statusCode = "OK";
        int code = 0;
        long first = 0;
        long last = 0;

        long locTestStart;

        StringBuilder sbHttpHeaders = new StringBuilder();
        int totalHeadersSize = 0;
        int cnt;
        try {
            // Pattern.quote is needed because split takes a regex, and a bare "|" would split
            // between every character.
            String cols[] = command.split(Pattern.quote("|"));

            // Unknown keys are ignored. Any method value other than one starting with HEAD leaves
            // GET. A non-numeric timeout, maxBytes, offset or maxRedirects throws
            // NumberFormatException, which the outer catch turns into a result holding only an
            // ERROR field.
            for (int col = 0; col < cols.length; col++) {
                if (cols[col].startsWith("url=")) {
                    rawUrl = cols[col].substring(4);
                } else if (cols[col].startsWith("method=HEAD")) {
                    method = "HEAD";
                } else if (cols[col].startsWith("headers=")) {
                    headerField = cols[col].substring(8);
                } else if (cols[col].startsWith("timeout=")) {
                    timeout = Integer.parseInt(cols[col].substring(8));
                } else if (cols[col].startsWith("maxBytes=")) {
                    maxBytes = Integer.parseInt(cols[col].substring(9));
                } else if (cols[col].startsWith("userAgent=")) {
                    userAgent = cols[col].substring(10);
                } else if (cols[col].startsWith("preload=")) {
                    preload = cols[col].substring(8).equals("1");
                } else if (cols[col].startsWith("keepAlive=")) {
                    keepAlive = cols[col].substring(10).equals("1");
                } else if (cols[col].startsWith("resolveDNS=")) {
                    resolveDNS = cols[col].substring(11).equals("1");
                } else if (cols[col].startsWith("returnHeaders=")) {
                    returnHeaders = cols[col].substring(14).equals("1");
                } else if (cols[col].startsWith("useCache=")) {
                    useCache = cols[col].substring(8).equals("1");
                } else if (cols[col].startsWith("unsafeHeaders=")) {
                    unsafeHeaders = cols[col].substring(14).equals("1");
                } else if (cols[col].startsWith("autoRedirect=")) {
                    autoRedirect = cols[col].substring(13).equals("1");
                } else if (cols[col].startsWith("offset=")) {
                    offset = Integer.parseInt(cols[col].substring(7));
                } else if (cols[col].startsWith("maxRedirects=")) {
                    maxRedirects = Integer.parseInt(cols[col].substring(13));
                }
            }

            InputStream is = null;
            HttpURLConnection conn;
            // The clock starts before the first connection, so time, firstByte and the timeout
            // check below all include connecting and every redirect hop.
            locTestStart = System.currentTimeMillis();
            URL url;
            // Redirects are followed by hand so that header sizes of every hop are counted.
            do {
                url = new URL(rawUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(method);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setDefaultUseCaches(useCache);
                conn.setUseCaches(useCache);
                // Automatic following is turned off so that each 3xx response comes back to this
                // loop.
                conn.setInstanceFollowRedirects(false);
                if (!keepAlive) {
                    conn.setRequestProperty("Connection", "close");
                }
                if (userAgent != null) {
                    conn.setRequestProperty("User-Agent", userAgent);
                }
                if (!headerField.isEmpty()) {
                    // The headers option is decoded first, then split into CRLF lines. Splitting
                    // on ":" with limit 2 keeps colons inside values, and lines without a colon
                    // are skipped.
                    String[] headers = HttpHeaderSizes.decode(headerField).split(Pattern.quote("\r\n"));
                    for (String hdr : headers) {
                        String[] keyValue = hdr.split(Pattern.quote(":"), 2);
                        if (keyValue.length == 2) {
                            conn.setRequestProperty(keyValue[0], keyValue[1]);
                        }
                    }

                }
                // Request header size is added for each hop, before connect sends the request.
                totalHeadersSize += HttpHeaderSizes.getRequestHeadersSize(conn);
                conn.connect();

                code = conn.getResponseCode();

                // With autoRedirect off, the first response is reported whatever its code.
                if (!autoRedirect) {
                    break;
                }
                // Only 301, 302 and 303 are followed; any other code, 307 and 308 included, falls
                // through to the break and is reported as is.
                switch (code) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        redirectCount++;
                        // Past maxRedirects or without a Location header, the break leaves only the
                        // switch. The break after it then ends the loop, so the last 3xx response is
                        // the one reported.
                        if (redirectCount > maxRedirects || conn.getHeaderField("Location") == null) {
                            break;
                        }
                        // Location is resolved against the current URL, so relative targets work.
                        rawUrl = new URL(url, conn.getHeaderField("Location")).toExternalForm();
                        // The previous hop is closed before continue loops back with the new
                        // rawUrl.
                        conn.disconnect();
                        continue;
                }
                break;
            } while (true);

            long total = 0;
            try {
                code = conn.getResponseCode();
                ret.append("|code=" + code);
                ret.append("|length=" + conn.getContentLength());
                // For codes of 400 and above the error stream is read, because HttpURLConnection's
                // getInputStream throws for those. A missing error stream becomes an empty stream,
                // so the body is empty.
                if (code < 400) {
                    is = new BufferedInputStream(conn.getInputStream());
                } else {
                    is = conn.getErrorStream() == null ? new ByteArrayInputStream(new byte[0]) : new BufferedInputStream(conn.getErrorStream());
                }

                // first starts at the test start, so firstByte reports 0 when no bytes arrive.
                first = locTestStart;
                byte[] buff = new byte[8192];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while ((cnt = is.read(buff)) != -1) {
                    last = System.currentTimeMillis();
                    if (total == 0) {
                        first = last;
                    }
                    total += cnt;
                    // Bytes before offset are dropped. With offset=10000 and 8192-byte reads, the
                    // first chunk (total 8192) is dropped and the second keeps its bytes from 10000 on.
                    if (total >= offset) {
                        // For offset=10000, the second 8192-byte chunk has total=16384: the start
                        // index is max(0, 10000-8192)=1808 and the length is min(8192,
                        // 16384-10000)=6384. That keeps exactly the chunk's last 6384 bytes. With
                        // offset=0 the whole chunk is written.
                        baos.write(buff, (int) Math.max(0, offset - (total - cnt)), (int) Math.min(cnt, total - offset));
                    }
                    // The cap is checked after the write and counts the dropped offset bytes too.
                    // One read can push past it: with maxBytes=1000 and an 8192-byte first read,
                    // all 8192 bytes are kept.
                    if (total >= maxBytes) {
                        statusCode = "maxbytes";
                        EDebug.l("ProbeCommands:GetHTTPGETFullResponse:MAXBYTES: %d:%d", total, maxBytes);
                        break;
                    }

                    // The limit is checked only between reads, against elapsed time since the test
                    // start, on top of the socket connect and read timeouts.
                    if (last - locTestStart >= timeout) {
                        statusCode = "timeout";
                        EDebug.l("ProbeCommands:GetHTTPGETFullResponse:TIMEOUT: %d:%d", last - locTestStart, timeout);
                        break;
                    }
                }
                long fullEnd = System.currentTimeMillis();
                // Response headers are counted only for the final connection.
                totalHeadersSize += HttpHeaderSizes.getResponseHeadersSize(conn);
                // bandwidth is header bytes plus every body byte read, including bytes dropped by
                // offset.
                ret.append("|read=" + total + "|time=" + (fullEnd - locTestStart) + "|firstByte=" + (first - locTestStart) + "|headersBytes=" + totalHeadersSize + "|bandwidth=" + (totalHeadersSize + total));


                if (returnHeaders) {
                    // All response headers are written as "key: value" CRLF lines, one line per
                    // value. In HttpURLConnection the status line's entry has a null key, so it
                    // appears as "null: ...".
                    Map<String, List<String>> mapHead = conn.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : mapHead.entrySet()) {
                        List<String> ls = entry.getValue();
                        for (String val : ls) {
                            sbHttpHeaders.append(entry.getKey() + ": " + val + "\r\n");
                        }
                    }
                    ret.append("|headers=" + HttpHeaderSizes.encode(sbHttpHeaders.toString()));
                }

                ret.append("|body=" + HttpHeaderSizes.encode(baos));
                if (!statusCode.isEmpty()) {
                    ret.append("|status=" + statusCode);
                }
            } catch (Exception e) {
                // Fields already appended, such as code and length, stay in the result, and the
                // error is added after them.
                ret.append("|ERROR=" + e.getMessage());
                EDebug.l(e, "ProbeCommands:GetHTTPGETFullResponse");
            } finally {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    ret.append("|ERROR=" + ex.getMessage());
                    EDebug.l(ex, "ProbeCommands:GetHTTPGETFullResponse");
                }
            }
        } catch (Exception e) {
            // Reached on option parsing, malformed URL or connection failures; the result then
            // holds only the ERROR field.
            ret.append("|ERROR=" + e.getMessage());
            EDebug.l(e, "ProbeCommands:GetHTTPGETFullResponse");
        }
        return ret.toString();
    }

    /**
     * Fetches address with GET, fixed 5-second timeouts, no cache and a closed connection, and
     * returns the body as UTF-8 text. Any failure is only logged, so the caller gets whatever was
     * read, possibly an empty string. An HTTP error status makes getInputStream throw, which gives
     * an empty result.
     */
    public static String readPageText(String address, long maxBytes) {
        StringBuilder ret = new StringBuilder();
        try {
            URL url = new URL(address);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoInput(true);
            httpConn.setDoOutput(false);
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("GET");
            httpConn.setDefaultUseCaches(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Connection", "close");
            try {
                int cnt;
                InputStream is = httpConn.getInputStream();
                byte[] buff = new byte[8192];
                long total = 0;
                while ((cnt = is.read(buff)) != -1) {
                    // Each chunk is decoded to text on its own.
                    ret.append(new String(buff, 0, cnt, "UTF-8"));
                    total += cnt;
                    // The cap is checked after appending, so up to one extra chunk may be read
                    // before stopping.
                    if (total >= maxBytes) {
                        EDebug.l("ProbeCommands:GetHTTPGETFullResponse:MAXBYTES: %d:%d", total, maxBytes);
                        break;
                    }
                }

            } catch (Exception e) {
                EDebug.l(e, "ProbeCommands:GetHTTPGETFullResponse");
            } finally {
                httpConn.disconnect();
            }
        } catch (Exception e) {
            EDebug.l(e, "ProbeCommands:GetHTTPGETFullResponse");
        }
        // The final cut counts characters, not bytes, and trims the text to maxBytes characters.
        if (ret.length() > maxBytes) {
            return ret.substring(0, (int) maxBytes);
        }
        return ret.toString();
    }

    /**
     * Fetches each listed page and returns the distinct googlevideo.com URL prefixes found,
     * formatted by Set.toString as "[a, b]". No pages or no matches gives "[]", and a failure
     * gives an ERROR field instead.
     */
    public static String findVideoUrls(String command) {
        String ret = "";
        try {
            String cols[] = command.split(Pattern.quote("|"));
            Set<String> ggcUrls = new HashSet<>();
            // The lazy ".+?" stops at the first ".googlevideo.com" after an http or https start.
            // The match can still begin at an earlier, unrelated "http".
            Pattern regex = Pattern.compile("(https?).+?\\.googlevideo\\.com", Pattern.CASE_INSENSITIVE);
            // cols[1] is the base address, every following column a path appended to it.
            for (int i = 2; i < cols.length; i++) {
                // Each page is read up to 1 MiB. A page that fails to load yields empty text and
                // simply adds no matches.
                String html = ProbeCommands.readPageText(cols[1] + cols[i], 1024 * 1024);
                Matcher matcher = regex.matcher(html);
                String tmp;
                while (matcher.find()) {
                    tmp = matcher.group();
                    if (tmp.lastIndexOf("http") != tmp.indexOf("http")) {
                        tmp = tmp.substring(tmp.lastIndexOf("http"));
                    }
                    // The set drops duplicate URLs across all pages.
                    ggcUrls.add(tmp);
                }
            }
            ret = ggcUrls.toString();

        } catch (Exception ex) {
            ret = "|ERROR=" + ex.getMessage();
            EDebug.l(ex, "ProbeCommands:GetHTTPGETGGCUrls");
        }
        return ret;
    }


}

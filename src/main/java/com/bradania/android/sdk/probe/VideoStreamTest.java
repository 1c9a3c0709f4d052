/*
 * Simulates video playback over HTTP and reports its quality as "|Key=value" pairs. The static
 * entry points parse a "|"-separated parameter string and may first require a non-empty server
 * list. They then hand a URL and a timeout to measurePlayback, which runs downloadStream on a new
 * thread and polls the volatile running flag every 200 ms. downloadStream reads the content's byte
 * rate from media metadata, downloads the stream, and calls updateRebufferState after each chunk.
 * That method models a player that starts once two seconds of content are buffered and stalls when
 * playback catches up with the download. measurePlayback then formats the instance's counters; the
 * static totalMegabytes is reset on each run.
 */
package com.bradania.android.sdk.probe;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.speedtest.RoamingDetector;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import retrofit2.Response;

public class VideoStreamTest {

    private String url;
    private long bytesRead = 0;
    /**
     * Seconds of content that must be buffered before playback starts or resumes; it sets
     * playbackThreshold.
     */
    private long bufferDurationSec = 2;
    private long downloadStartTime = 0;
    private double playbackThreshold = 0;
    /**
     * Bytes per millisecond of content, taken as content length divided by the metadata duration
     * in milliseconds.
     */
    private double contentRate = 0.0;

    /**
     * Read by the polling thread in measurePlayback while downloadStream writes them; running is
     * cleared by stopPlayback or by a failed download.
     */
    private volatile boolean playing = false, running = true, playbackStarted = false;
    private long requestStartTime = 0;
    private double playedBytes = 0.0;

    public String bitRate;
    public String videoHeight;
    public double startDataRate = 0;
    public double playerDataRate = 0;
    public int playingFails = 0;
    public int rebufferEvents = 0;
    public long timeToFirstByte = 0;
    public long startTime = 0;
    public long timeBeforeFail = 0;
    public long playingTime = 0;
    /**
     * Static, so it is shared by all instances; measurePlayback zeroes it and sets it to the MiB
     * read only when playback started.
     */
    public static Double totalMegabytes = 0.0;
    /**
     * Time of the previous updateRebufferState call, or 0 before the first one.
     */
    private long lastUpdateTime = 0;

    public VideoStreamTest(String url) {
        this.url = url;
    }

    /**
     * Returns the highest height whose threshold the rate strictly exceeds, in the
     * bits-per-millisecond unit of startDataRate. For example 9000 gives 1080, exactly 8192 gives
     * 720, and 256 or less gives 0.
     */
    public static Integer resolutionFor(double rate) {
        if (rate > 35840) return 2160;
        if (rate > 16384) return 1440;
        if (rate > 8192)  return 1080;
        if (rate > 5120)  return 720;
        if (rate > 2560)  return 480;
        if (rate > 1020)  return 360;
        if (rate > 256)   return 144;
        return 0;
    }

    /**
     * Recognises "url=", "timeout=" (milliseconds, default 20000) and "ignoreOperatorCheck=";
     * other parts are ignored, and a later duplicate overrides an earlier one. Unless the check is
     * skipped, a null response or an empty server list returns "|ERROR=GetServers"; otherwise the
     * list itself is not used.
     */
    public static String runVideoTestWithServerCheck(Context ctx, String serverIdentifier) {
        // split takes a regex, so the pipe is quoted; a bare "|" would split between every
        // character.
        String[] params = serverIdentifier.split(Pattern.quote("|"));

        String url = "";
        long timeout = 20000;
        boolean ignoreOperatorCheck = false;

        for (String param : params) {
            // The substring offsets equal the prefix lengths (4, 8 and 20); a non-numeric timeout
            // throws NumberFormatException out of this method.
            if (param.startsWith("url=")) {url = param.substring(4);}
            if (param.startsWith("timeout=")) {timeout = Long.parseLong(param.substring(8));}
            if (param.startsWith("ignoreOperatorCheck=")) {ignoreOperatorCheck = Boolean.parseBoolean(param.substring(20));}
        }

        if (!ignoreOperatorCheck) {
            Response<List<Server>> serverResponse = RoamingDetector.fetchServers(ctx);
            if (serverResponse == null) return "|ERROR=GetServers";
            List<Server> servers = serverResponse.body();
            if (servers == null || servers.isEmpty()) return "|ERROR=GetServers";
        }

        return measurePlayback(url, timeout);
    }

    /**
     * Always requires a non-empty server list, then probes normalUrl for about two seconds and
     * runs measurePlayback on the low, normal or high URL that the measured throughput selects.
     */
    public static String runVideoTest(Context ctx, String serverIdentifier) {
        Response<List<Server>> serverResponse = RoamingDetector.fetchServers(ctx);
        if (serverResponse == null) return "|ERROR=GetServers";

        List<Server> servers = serverResponse.body();
        if (servers == null || servers.isEmpty()) return "|ERROR=GetServers";

        StringBuilder result = new StringBuilder();
        byte[] buf = new byte[32768];
        double throughputKbits = 0;

        long timeout = 20000;
        String normalUrl = "";
        String lowUrl = "";
        String highUrl = "";

        String[] params = serverIdentifier.split(Pattern.quote("|"));
        for (String param : params) {
            if (param.startsWith("normalUrl=")) normalUrl = param.substring(10);
            if (param.startsWith("lowUrl=")) lowUrl = param.substring(7);
            if (param.startsWith("highUrl=")) highUrl = param.substring(8);
            if (param.startsWith("timeout=")) timeout = Long.parseLong(param.substring(8));
        }

        HttpURLConnection urlc = null;
        InputStream in = null;
        try {
            URL url = new URL(normalUrl);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setDoInput(true);
            urlc.setDoOutput(false);
            urlc.setConnectTimeout(8000);
            urlc.setReadTimeout(8000);
            urlc.setRequestMethod("GET");
            urlc.setDefaultUseCaches(false);
            urlc.setUseCaches(false);
            urlc.setRequestProperty("Connection", "close");
            NetworkUtils.prepareConnection(urlc);

            // Measure throughput on the normal stream for about two seconds to pick the quality
            in = urlc.getInputStream();
            long start = System.currentTimeMillis();
            long totalLen = 0;
            long elapsed;

            // If the stream ends before 2000 ms have passed, throughputKbits stays 0 and only the
            // text collected in result is returned, which is empty when no exception occurred.
            while (true) {
                int read = in.read(buf);
                if (read == -1) break;
                totalLen += read;
                elapsed = System.currentTimeMillis() - start;
                if (elapsed > 2000) {
                    // Bytes times 8 over milliseconds gives bits per millisecond; for example
                    // 600000 bytes in 2100 ms gives about 2285.7, which selects lowUrl.
                    throughputKbits = (totalLen * 8) / (elapsed * 1.0);
                    break;
                }
            }

            in.close();

        } catch (Exception e) {
            result.append("|PlayingStatus=fail");
            EDebug.l(e);
        } finally {
            if (urlc != null) urlc.disconnect();
        }

        // Above 16384 picks highUrl, below 8192 picks lowUrl, and values from 8192 to 16384 keep
        // normalUrl.
        if (throughputKbits > 0.0) {
            String finalUrl = normalUrl;
            if (throughputKbits > 16384) finalUrl = highUrl;
            else if (throughputKbits < 8192) finalUrl = lowUrl;
            return measurePlayback(finalUrl, timeout);
        } else {
            return result.toString();
        }
    }

    /**
     * Lombok's SneakyThrows lets the InterruptedException from Thread.sleep escape without a
     * throws clause.
     */
    @SneakyThrows
    public static String measurePlayback(String url, long timeout) {
        totalMegabytes = 0.0;
        StringBuilder result = new StringBuilder();
        long testStart = System.currentTimeMillis();

        VideoStreamTest player = new VideoStreamTest(url);
        Thread downloadThread = new Thread(player::downloadStream);
        downloadThread.start();

        // downloadStream clears running only when it fails, so a download that ends normally still
        // leaves this loop waiting out the full timeout.
        while (player.running && (System.currentTimeMillis() - testStart) < timeout) {
            Thread.sleep(200);
        }

        // Clearing running makes the download loop exit after its next read returns; that thread
        // is not joined.
        player.stopPlayback();

        // startTime stays 0 when the buffer threshold was never reached, so only the failure time
        // is reported; timeBeforeFail is 0 unless the download threw.
        if (player.startTime == 0) {
            result.append("|TimeBeforeFail=" + player.timeBeforeFail)
                    .append("|PlayingStatus=fail");
            return result.toString();
        }

        double optimalRate = Math.max(player.startDataRate, player.playerDataRate);
        // Time spent neither starting up nor playing; for example a timeout of 20000, a startTime
        // of 1500 and a playingTime of 16000 give 2500 ms.
        long rebufferTime = timeout - player.startTime - player.playingTime;

        result.append("|OptPlayerHeight=" + resolutionFor(optimalRate));
        result.append("|ttfb=" + player.timeToFirstByte);
        if (player.bitRate != null)
            result.append("|PlayingBitRate=" + NetworkUtils.formatDecimal(Double.parseDouble(player.bitRate) / 1000.0));
        result.append("|VideoHeight=" + player.videoHeight);
        result.append("|PlayerStartDataRate=" + NetworkUtils.formatDecimal(player.startDataRate));
        result.append("|PlayerDataRate=" + NetworkUtils.formatDecimal(player.playerDataRate));
        result.append("|StartTime=" + player.startTime);
        result.append("|PlayingFails=" + player.playingFails);
        result.append("|BytesRead=" + player.bytesRead);

        totalMegabytes = player.bytesRead / 1024.0 / 1024.0;

        // playingFails is raised only by an exception in downloadStream, here one that came after
        // playback had started; at least one rebuffer event is reported for it.
        if (player.playingFails > 0) {
            result.append("|TimeBeforeFail=" + player.timeBeforeFail);
            result.append("|FailsAtRebuffer=1");
            result.append("|PlayingStatus=fail");

            if (player.rebufferEvents == 0)
                result.append("|rebufferEvents=1");
            else
                result.append("|rebufferEvents=" + player.rebufferEvents);

            if (rebufferTime >= 0) {
                result.append("|rebufferTime=" + rebufferTime);
                if (player.playingTime > 0) {
                    result.append("|rebufferRate=" +
                            NetworkUtils.formatDecimal((double) rebufferTime / player.playingTime));
                }
            }

        } else {
            // With no stall, everything after startup counts as playing time, for example 20000 -
            // 1500 = 18500, instead of the accumulated playingTime.
            if (player.rebufferEvents == 0) {
                result.append("|rebufferTime=0");
                result.append("|PlayingTime=" + (timeout - player.startTime));
            } else {
                result.append("|PlayingTime=" + player.playingTime);
                result.append("|rebufferTime=" + rebufferTime);
            }

            result.append("|rebufferEvents=" + player.rebufferEvents);
            result.append("|FailsAtRebuffer=0");

            // The ratio of rebuffer time to playing time; for example 2500 / 16000 is about 0.156.
            if (player.rebufferEvents > 0 && player.playingTime > 0) {
                result.append("|rebufferRate=" +
                        NetworkUtils.formatDecimal((double) rebufferTime / player.playingTime));
            } else {
                result.append("|rebufferRate=0");
            }

            result.append("|PlayingStatus=success");
        }

        return result.toString();
    }

    /**
     * Fetches the metadata first and then the stream as a second request. Any exception, including
     * a missing duration, records timeBeforeFail, clears running and increments playingFails.
     */
    public void downloadStream() {
        HttpURLConnection urlc = null;
        InputStream in = null;
        double playbackRate = 0.0;

        byte[] buf = new byte[32768];

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(url, new HashMap<>());
            // extractMetadata returns null for an absent key, and Long.parseLong(null) throws
            // NumberFormatException, which leads to the failure path.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            try {retriever.release();} catch (Exception ignored) {}

            // Set after the metadata fetch, so timeToFirstByte and startTime do not include it.
            requestStartTime = System.currentTimeMillis();
            URL url = new URL(this.url);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setDoInput(true);
            urlc.setDoOutput(false);
            urlc.setConnectTimeout(8000);
            urlc.setReadTimeout(8000);
            urlc.setRequestMethod("GET");
            urlc.setDefaultUseCaches(false);
            urlc.setUseCaches(false);
            urlc.setRequestProperty("Connection", "close");
            NetworkUtils.prepareConnection(urlc);

            in = urlc.getInputStream();
            // Bytes per millisecond of video; playback needs a few seconds buffered before it starts
            playbackRate = contentRate = urlc.getContentLength() / (duration * 1.0);
            // For example, 10,000,000 bytes over 100,000 ms give 100 bytes/ms and a threshold of 2
            // * 100 * 1000 = 200,000 bytes.
            playbackThreshold = bufferDurationSec * playbackRate * 1000.0;
            // Measured up to the return of getInputStream, that is until the response headers
            // arrive.
            timeToFirstByte = System.currentTimeMillis() - requestStartTime;
            downloadStartTime = System.currentTimeMillis();

            while (true) {
                int read = in.read(buf);
                if (read == -1) break;
                // running is checked only after a read returns, so a stop takes effect on the next
                // chunk or when the 8 s read timeout fires.
                if (!running) break;

                this.bytesRead += read;
                updateRebufferState();
            }

            // Average over the whole download in bits per millisecond; stopPlayback computes it
            // instead when this line is not reached.
            playerDataRate = (this.bytesRead * 8) / (System.currentTimeMillis() - downloadStartTime * 1.0);

            in.close();

        } catch (Exception e) {
            timeBeforeFail = System.currentTimeMillis() - requestStartTime;
            running = false;
            playingFails++;
            EDebug.l(e);

        } finally {
            if (urlc != null) urlc.disconnect();
        }
    }

    /**
     * Playing time advances only when a chunk arrives. For example, at 100 bytes/ms and 3000 ms
     * played, playedBytes is 300,000; with 290,000 bytes read this stalls. Because playedBytes is
     * frozen while paused, playback resumes once 500,000 bytes have been read.
     */
    private void updateRebufferState() {

        // While the flag is set, playing time advances; once the played bytes catch up
        // with the downloaded ones, a rebuffer event is counted.
        if (playing) {
            // The first call has no previous timestamp, so it adds no playing time.
            if (lastUpdateTime > 0) {
                long delta = System.currentTimeMillis() - lastUpdateTime;
                playingTime += delta;
            }

            playedBytes = playingTime * contentRate;

            if (playedBytes >= bytesRead) {
                playing = false;
                rebufferEvents++;
            }

        } else {
            if (!playbackStarted) {
                // Only the first start records startTime, measured from the request, and
                // startDataRate.
                if (bytesRead >= playbackThreshold) {
                    startTime = System.currentTimeMillis() - requestStartTime;
                    startDataRate = (this.bytesRead * 8) / (System.currentTimeMillis() - downloadStartTime * 1.0);
                    beginPlayback();
                }
            } else {
                if (bytesRead - playedBytes >= playbackThreshold) {
                    beginPlayback();
                }
            }
        }

        // Updated on every call, paused ones included, so time spent paused is never added to
        // playingTime after a resume.
        lastUpdateTime = System.currentTimeMillis();
    }

    private void beginPlayback() {
        playbackStarted = true;
        playing = true;
    }

    private void stopPlayback() {
        // Non-zero only if the download loop ended normally; if the download never began,
        // downloadStartTime is 0 and the result is near 0.
        if (playerDataRate == 0.0) {
            playerDataRate = (this.bytesRead * 8) / (System.currentTimeMillis() - downloadStartTime * 1.0);
        }
        running = false;
    }
}

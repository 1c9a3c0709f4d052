/*
 * Measures download and upload throughput against a test server and records radio state alongside.
 * measureDownload and measureUpload each build a fixed pool of transfer threads aimed at a URL
 * taken from a ServerInfo or a Server. They start some of the threads, wait for the first bytes,
 * then sample byte counts every sleepTime ms to build per-interval speed points, adding a thread
 * while the measured rate outruns rampThreshold per thread. Both append to caller-owned progress
 * and thread lists and return speed, elapsed ms, KiB moved and final thread count, or null on
 * failure. Each monitor helper keeps its worker thread in a static field so the matching stop
 * method can interrupt it.
 */
package com.bradania.android.sdk.probe;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;
import com.bradania.android.sdk.Models.Passive.PCellInfo;
import com.bradania.android.sdk.Models.SignalStrengthValues;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.ServerInfo;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.config.TrafficMonitor;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.speedtest.DomainDownloadThread;
import com.bradania.android.sdk.speedtest.DomainUploadThread;
import com.bradania.android.sdk.speedtest.DownloadThread;
import com.bradania.android.sdk.speedtest.HttpDownloadThread;
import com.bradania.android.sdk.speedtest.TransferThread;
import com.bradania.android.sdk.telephony.TelephonyHelper;
import com.bradania.android.sdk.telephony.cell.CellInfoRecorder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ProbeCommands {

    /**
     * Checked only by measureDownload between samples; setting it true makes the download stop all
     * its threads and return null.
     */
    public static boolean pingRunning = false;
    /**
     * Pool size both measurements allocate; the threads argument is how many start at once, and it
     * indexes this array, so it must not exceed this count.
     */
    private static int threadCount = 10;
    /**
     * Per-thread rate in Mbps, given byte counts and millisecond clocks. One more thread starts
     * when the measured rate divided by this exceeds the running count; for example 400 / 90 =
     * 4.44 > 4 starts a fifth.
     */
    private static int rampThreshold = 90;
    /**
     * Set by startCellMonitor and interrupted by stopCellMonitor.
     */
    private static Thread workerThread;

    /**
     * Returns null if no started thread receives a byte within timeout ms, if pingRunning becomes
     * true, or if a sampling step throws.
     */
    private static Double[] measureDownload(Server server, ServerInfo serverInfo, List<Long> progressList, List<Integer> threadsList, int threads, boolean multithread, int downloadTime, int timeout, int sleepTime, int methodVal, int sliceSize) {
        List<Long> speedPoints = new ArrayList<>();
        DownloadThread[] t = new DownloadThread[threadCount];
        String downloadString;
        // A ServerInfo download base wins; otherwise a Server with Id 0 uses its custom URL as
        // given, and any other Server is built from scheme, domain, folder and the fixed image
        // name.
        if (serverInfo != null) {
            downloadString = serverInfo.download + "/image31.jpg";
        } else if (server.Id != null && server.Id == 0)
            downloadString = server.CustomDownloadURL;
        else
            downloadString = server.Scheme + "://" + server.Domain + server.DownloadFolderPath + "image31.jpg";
        for (int i = 0; i < t.length; i++) {
            // A random getId query parameter makes every thread's request URL distinct.
            t[i] = new DownloadThread(i, downloadString + "?getId=" + UUID.randomUUID().toString());
        }
        for (int i = 0; i < threads; i++) t[i].start();
        boolean wait = true;
        long downloadWaitTime = System.currentTimeMillis() + timeout;
        // Busy-waits without sleeping until any started thread reports bytes; past the deadline
        // every thread in the pool is told to stop, unstarted ones included.
        while (wait) {
            for (int i = 0; i < threads; i++) {
                if (t[i].getDownloadedBytes() != 0) {
                    wait = false;
                    break;
                } else {
                    if (System.currentTimeMillis() > downloadWaitTime) {
                        for (int j = 0; j < t.length; j++) {
                            t[j].stop = true;
                        }
                        return null;
                    }
                }
            }
        }
        long sum;
        long last = 0;
        long start = System.currentTimeMillis();
        long prev = start;
        long cur;
        boolean testRunning;
        long recentValue;
        double value;
        do {
            try {
                NetworkUtils.sleep(sleepTime);
                cur = System.currentTimeMillis();
                if (pingRunning) {
                    for (int i = 0; i < t.length; i++) {
                        t[i].stop = true;
                    }
                    return null;
                }
                // testRunning ends true only when every started thread reports finished; sampling
                // repeats while that is false and downloadTime ms have not passed.
                testRunning = true;
                sum = 0;
                for (int i = 0; i < threads; i++) {
                    if (testRunning == true && t[i].isFinished()) {
                        testRunning = true;
                    } else {
                        testRunning = false;
                    }
                    sum += t[i].getDownloadedBytes();
                }
                // recentValue averages over the whole run, the speed point only over the last
                // interval. Example: 1,250,000 bytes 1000 ms after start gives 10,000 kbps;
                // 250,000 new bytes over the last 200 ms also gives 10,000.
                recentValue = sum * 8 / ((cur - start));
                speedPoints.add(8 * (sum - last) / ((cur - prev)));
                progressList.add(sum - last);
                long total = 0;
                for (long aSpeedPoint : speedPoints) total += aSpeedPoint;
                // The larger of the whole-run rate and the mean of the interval points, in Mbps,
                // drives ramping.
                value = Math.max(recentValue, total / speedPoints.size()) / 1000.0;
                if (multithread) {
                    if (value / rampThreshold > threads) {
                        threads++;
                        // Only threads still in NEW state are started, so running ones are
                        // untouched; if the new count would reach the pool size the increment is
                        // undone.
                        if (threads < t.length) {
                            for (int i = 0; i < threads; i++) {
                                if (t[i].getState() == Thread.State.NEW) {
                                    t[i].start();
                                }
                            }
                        } else {
                            threads--;
                        }
                    }
                }
                // One entry per sample, in step with progressList, which gets the bytes moved in
                // that interval.
                threadsList.add(threads);
                last = sum;
                prev = cur;
            } catch (Exception e) {
                return null;
            }
        } while ((cur - start) < downloadTime && testRunning != true);
        long downloaded = 0;
        // Sums every thread in the pool and stops each, whether or not it was started.
        for (int i = 0; i < t.length; i++) {
            downloaded += t[i].getDownloadedBytes();
            t[i].stop = true;
        }
        List<Long> tmpList;
        // methodVal 1 keeps sliceSize points chosen by selectSpeedPoints; any other value uses
        // filterSpeedPoints. The integer mean of the kept points, divided by 1000, becomes the
        // reported Mbps.
        if (methodVal == 1) {
            tmpList = NetworkUtils.selectSpeedPoints(speedPoints, sliceSize);
        } else
            tmpList = NetworkUtils.filterSpeedPoints(speedPoints);
        long avg = 0;
        for (long aTmpList : tmpList) avg += aTmpList;
        cur = System.currentTimeMillis();
        return new Double[]{avg / tmpList.size() / 1000.0, (double) (cur - start), downloaded / 1024.0, (double) threads};
    }

    /**
     * testType picks the thread kind: 0 sends HttpDownloadThread requests to the upload URL, 1
     * uses DomainDownloadThread and 2 DomainUploadThread on the server domain. Returns null on a
     * first-byte timeout or a sampling error; it does not check pingRunning.
     */
    private static Double[] measureUpload(Server server, ServerInfo serverInfo, List<Long> progressList, List<Integer> threadsList, int threads, boolean multithread, int msUpload, int timeout, int sleepTime, int testType, int method, int sliceSize) {
        final List<Long> speedPoints = new ArrayList<>();
        TransferThread t[];
        String uploadString;

        if (serverInfo != null) {
            uploadString = serverInfo.upload;
        } else if (server.Id != null && server.Id == 0) {
            uploadString = server.CustomUploadURL;
        } else
            uploadString = server.Scheme + "://" + server.Domain + server.UploadFolderPath + "upload." + server.Script;

        t = new TransferThread[threadCount];

        switch (testType) {
            case 0:
                for (int i = 0; i < t.length; i++) {
                    t[i] = new HttpDownloadThread(i, uploadString + "?getId=" + UUID.randomUUID().toString());
                }
                break;
            case 1:
                for (int i = 0; i < t.length; i++) {
                    t[i] = new DomainDownloadThread(i, server.Domain);

                }
                break;
            case 2:
                for (int i = 0; i < t.length; i++) {
                    t[i] = new DomainUploadThread(i, server.Domain);

                }
                break;
        }

        for (int i = 0; i < threads; i++) t[i].start();
        // wait until every started thread is ready
        boolean threadRunning;
        // Spins with no sleep or deadline until isReady holds for all started threads; only then
        // are they activated together.
        do {
            threadRunning = true;
            for (int i = 0; i < threads; i++) {
                if (threadRunning == true && t[i].isReady()) {
                    threadRunning = true;
                } else {
                    threadRunning = false;
                }
            }
        } while (threadRunning != true);
        for (int i = 0; i < threads; i++) {
            t[i].setActive(true);
        }

        threadRunning = false;
        // Same first-byte wait as the download, ending every pool thread through stopTransfer at
        // the deadline.
        long uploadWaitTime = System.currentTimeMillis() + timeout;
        while (!threadRunning) {
            for (int i = 0; i < threads; i++) {
                if (t[i].getTransferredBytes() != 0) {
                    threadRunning = true;
                    break;
                } else {
                    if (System.currentTimeMillis() > uploadWaitTime) {
                        for (int j = 0; j < t.length; j++) {
                            t[j].stopTransfer();
                        }
                        return null;
                    }
                }
            }
        }

        long last = 0;
        final long start = System.currentTimeMillis();
        long prev = start;
        // Leaves only by returning: on an exception, or once every started thread reports
        // finished.
        while (true) {
            boolean uploadRunning;
            long sum;
            long cur;
            double value;
            try {
                NetworkUtils.sleep(sleepTime);
                cur = System.currentTimeMillis();

                uploadRunning = true;
                sum = 0;

                for (int i = 0; i < threads; i++) {
                    if (uploadRunning == true && t[i].isFinished()) {
                        uploadRunning = true;
                    } else {
                        uploadRunning = false;
                    }
                    sum += t[i].getTransferredBytes();
                }

                final long recentValue = sum * 8 / ((cur - start));
                // Percent of msUpload elapsed; ramping waits until 40. Example: msUpload 10000
                // with 4200 ms elapsed gives 42.
                final int progress = (int) (((cur - start) * 100) / msUpload);
                speedPoints.add(8 * (sum - last) / ((cur - prev)));
                progressList.add(sum - last);
                long total = 0;
                for (int i = 0; i < speedPoints.size(); i++) {
                    total += speedPoints.get(i);
                }
                value = Math.max(recentValue, total / speedPoints.size()) / 1000.0;

                if (progress >= 40) {
                    if (multithread) {
                        if (value / rampThreshold > threads) {
                            threads++;
                            if (threads < t.length) {
                                for (int i = 0; i < threads; i++) {
                                    if (t[i].getState() == Thread.State.NEW) {
                                        t[i].start();
                                        // Threads added by the ramp are activated at once, since
                                        // the earlier activation covered only the first batch.
                                        t[i].setActive(true);
                                    }
                                }

                            } else {
                                threads--;
                            }
                        }
                    }
                }
                // The cast applies to value before multiplying, so 25.7 Mbps gives 25 * 16384 =
                // 409,600; the setter is called on the class, so the size is not tied to one
                // thread.
                HttpDownloadThread.setBufferSize(Integer.valueOf((int) value * 1024 * 8 * 2));

                threadsList.add(threads);

                //Determine if the upload has timed out
                if ((cur - start) >= msUpload) {
                    // Stopping only asks the threads to end; sampling continues until they all
                    // report finished, which triggers the return below.
                    for (int i = 0; i < threads; i++) {
                        t[i].stopTransfer();
                    }
                }
            } catch (Exception e) {
                return null;
            }

            if (uploadRunning == true) {
                long uploaded = 0;
                for (int i = 0; i < t.length; i++) {
                    uploaded += t[i].getTransferredBytes();
                    t[i].stopTransfer();
                }
                // method 1 averages the selected points; otherwise only testType 2 recomputes from
                // filtered points, and any other case reports the last ramp value.
                if (method == 1) {
                    List<Long> tmpList = NetworkUtils.selectSpeedPoints(speedPoints, sliceSize);
                    long total = 0;
                    for (int i = 0; i < tmpList.size(); i++) {
                        total += tmpList.get(i);
                    }
                    value = total / tmpList.size() / 1000.0;
                } else if (testType == 2) {
                    List<Long> tmpList = NetworkUtils.filterSpeedPoints(speedPoints);
                    long total = 0;
                    for (int i = 0; i < tmpList.size(); i++) {
                        total += tmpList.get(i);
                    }
                    value = total / tmpList.size() / 1000.0;
                }
                return new Double[]{value, (double) (System.currentTimeMillis() - start), uploaded / 1024.0, (double) threads};
            }
            last = sum;
            prev = cur;
        }
    }

    /**
     * Returns null when Wi-Fi is not connected or any call throws, else the WifiInfo link speed,
     * which Android reports in Mbps.
     */
    public static Integer getWifiLinkSpeed(Context context) {
        try {
            if(!NetworkUtils.isWifiConnected(context)) return null;
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getLinkSpeed();
        } catch (Exception ex){
            EDebug.l(ex);
            return null;
        }
    }

    private static void stopCellMonitor() {
        if(workerThread != null) workerThread.interrupt();
    }

    static PhoneStateListener phoneStateListener;
    private static Thread listenerThread;

    /**
     * Polls once a second, fetching the active TelephonyManager each pass and passing the current
     * cell list to CellInfoRecorder with the caller's cellSignals. An interrupt during sleep
     * raises InterruptedException, which the empty catch absorbs, so stopCellMonitor ends the
     * thread quietly.
     */
    private static void startCellMonitor(final Context context, final SparseIntArray cellSignals) {
        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // runs until interrupted or until an error stops it
                try {
                    while(!Thread.interrupted()) {
                        TelephonyManager tMgr = TelephonyHelper.getInstance().getActiveTelephonyManager(context);
                        CellInfoRecorder.record(PCellInfo.getCellListSupportBGAndroid10(context, tMgr), cellSignals);
                        Thread.sleep(1000);
                    }
                }
                catch (Exception ex) {
                }
            }
        });
        workerThread.start();
    }

    /**
     * Interrupts the signal thread, then unregisters phoneStateListener by listening with
     * LISTEN_NONE; failures are only logged.
     */
    static void stopPhoneStateListener(Context context) {
        if(listenerThread != null) listenerThread.interrupt();
        try {
            TelephonyManager telephonyManager = TelephonyHelper.getInstance().getTelephonyManager(context);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch(Exception ex) {
            EDebug.l(ex);
        }
    }

    /**
     * Runs SignalMonitorThread on its own thread, kept in listenerThread for
     * stopPhoneStateListener; a second call replaces the reference without stopping the first
     * thread.
     */
    static void startSignalMonitor(Context context, HashMap<Long, String> cellArray, HashMap<Long, String> wifiArray, SignalStrengthValues ssv, ArrayList<String> passiveLocationsList) {
        listenerThread = new Thread(new SignalMonitorThread(context, passiveLocationsList, cellArray, ssv, wifiArray));
        listenerThread.start();
    }


    /**
     * The callback stores into a one-element array because the anonymous class can only capture
     * final locals. Polls every 100 ms until a result arrives or the monitor timeout plus 2000 ms
     * passes, then returns it or null; synchronized, so concurrent callers wait their turn.
     */
    private static synchronized TrafficMonitor.PingResult2 detectTraffic() {
        final TrafficMonitor.PingResult2[] pingResult = {null};
        TrafficMonitor trafficMonitor = new TrafficMonitor();
        trafficMonitor.start(new TrafficMonitor.PingCallback() {
            @Override
            public void onResult(TrafficMonitor.PingResult2 result) {
                pingResult[0] = result;
            }
        });
        long pingWaitTime = System.currentTimeMillis() + trafficMonitor.getTimeout() + 2000;
        while (pingWaitTime > System.currentTimeMillis() && pingResult[0] == null) {
            NetworkUtils.sleep(100);
        }
        return pingResult[0];
    }

    /**
     * Joins entries as key:value; in the ascending key order SparseIntArray keeps, so {2:5, 7:1}
     * gives "2:5;7:1;"; an empty array gives an empty string.
     */
    private static String formatCellSignals(SparseIntArray cellSignals) {
        String cellSignalsStr = "";
        if (cellSignals.size() > 0) {
            for (int i = 0; i < cellSignals.size(); i++) {
                int status = cellSignals.keyAt(i);
                int val = cellSignals.get(status);
                try {
                    cellSignalsStr += status + ":" + val + ";";
                } catch (Exception ex) {
                    EDebug.l(ex);
                }
            }
        }
        return cellSignalsStr;
    }
}

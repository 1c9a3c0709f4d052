/*
 * Captures one drive-test trace sample for Gson serialization. The caller supplies the time,
 * location, cell list and Wi-Fi info. The constructor itself reads the app's cumulative network
 * byte counters and the local IP at the moment the object is built. The location is held in the
 * type e and turned back into an android Location by getLocation.
 */
package com.bradania.android.sdk.Public.DriveTest;

import android.location.Location;
import android.net.TrafficStats;
import android.os.Process;

import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.Public.SCWifiInfo;
import com.bradania.android.sdk.c.a_2;
import com.bradania.android.sdk.e.e;
import com.bradania.android.sdk.h.a;

import java.util.List;

public class DriveTestTraceBase {
    /**
     * Supplied by the caller, so it may differ from the moment the traffic counters and IP were
     * read in the constructor.
     */
    @SerializedName("timestamp") private long timestamp;
    @SerializedName("location") private e location;
    @SerializedName("cellInfos") private List<a_2> cellInfoList;
    @SerializedName("uidRxTraffic") private long uidRxTraffic;
    @SerializedName("uidTxTraffic") private long uidTxTraffic;
    @SerializedName("localIp") private String localIp;
    @SerializedName("wifiInfo") private SCWifiInfo wifiInfo;

    public DriveTestTraceBase(long timestamp, Location location, List<a_2> cellInfoList,
                              SCWifiInfo wifiInfo) {
        this.timestamp = timestamp;
        // Converted with e.a, so the JSON holds the e form; setLocation converts the same way.
        this.location = e.a(location);
        this.wifiInfo = wifiInfo;
        this.cellInfoList = cellInfoList;
        // These are TrafficStats totals for this app's UID since boot, not per-sample amounts.
        // Subtract two samples to get the traffic between them, and expect
        // TrafficStats.UNSUPPORTED (-1) on devices without per-UID stats.
        this.uidRxTraffic = TrafficStats.getUidRxBytes(Process.myUid());
        this.uidTxTraffic = TrafficStats.getUidTxBytes(Process.myUid());
        this.localIp = a.a();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Rebuilds a Location from the stored e on each call.
     */
    public Location getLocation() {
        return location.a();
    }

    public void setLocation(Location location) {
        this.location = e.a(location);
    }

    public List<a_2> getCellInfoList() {
        return cellInfoList;
    }

    public void setCellInfoList(List<a_2> cellInfoList) {
        this.cellInfoList = cellInfoList;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public long getUidRxTraffic() {
        return uidRxTraffic;
    }

    public void setUidRxTraffic(long uidRxTraffic) {
        this.uidRxTraffic = uidRxTraffic;
    }

    public long getUidTxTraffic() {
        return uidTxTraffic;
    }

    public void setUidTxTraffic(long uidTxTraffic) {
        this.uidTxTraffic = uidTxTraffic;
    }

    public SCWifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(SCWifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    /**
     * Leaves wifiInfo out of the text.
     */
    @Override
    public String toString() {
        return "DriveTestTraceBase{" +
                "timestamp=" + timestamp +
                ", location=" + location +
                ", cellInfoList=" + cellInfoList +
                ", uidRxTraffic=" + uidRxTraffic +
                ", uidTxTraffic=" + uidTxTraffic +
                ", localIp='" + localIp + '\'' +
                '}';
    }
}

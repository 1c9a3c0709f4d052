/*
 * Gson-mapped command belonging to a Job: its text, connection type, repeat count, two intervals
 * and a roaming flag, plus exclusion windows. isAllowedByDateRange combines the millisecond
 * exclusion ranges, checked here against the current clock, with the HH:mm ranges, which
 * NetworkUtils.isAllowedByHourRanges judges. The result is whether the command may run right now.
 * The nested DateRange and DateRangeString classes hold those windows.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.location.NetworkUtils;

import java.util.ArrayList;

public class Command {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("command")
    @Expose
    private String command;
    @SerializedName("connectionType")
    @Expose
    private String connectionType;
    /**
     * Primitive fields such as count, the intervals and runInRoaming fall back to 0 or false when
     * their key is absent.
     */
    @SerializedName("count")
    @Expose
    private long count;
    @SerializedName("areaInterval")
    @Expose
    private long areaInterval;
    @SerializedName("gridInterval")
    @Expose
    private long gridInterval;
    @SerializedName("runInRoaming")
    @Expose
    private boolean runInRoaming;
    @Expose
    @SerializedName("minTrafficMb")
    public Double minTrafficMb;
    @Expose
    @SerializedName("excludeDateRanges")
    private ArrayList<DateRange> excludeDateRanges;
    @Expose
    @SerializedName("excludedHourRanges")
    private ArrayList<DateRange> excludedHourRanges;
    @Expose
    @SerializedName("excludedHourRangesHHmm")
    public ArrayList<DateRangeString> excludedHourRangesHHmm;

    /**
     * Returns false when now lies strictly inside any exclusion range, and otherwise defers to the
     * hour ranges. With from=1000 and to=2000, now=1500 is blocked, but now=1000 or now=2000
     * passes on to the hour check. A range missing from or to blocks nothing, as an absent list
     * does. excludedHourRanges is not consulted.
     */
    public Boolean isAllowedByDateRange() {
        // Read once so every range is compared against the same instant.
        long timeMillis = System.currentTimeMillis();

        if(excludeDateRanges != null && !excludeDateRanges.isEmpty()) {
            for (Command.DateRange dr : excludeDateRanges) {
                // The first covering range ends the scan with false; later ranges are not
                // examined.
                if (dr.from != null && dr.to != null && timeMillis > dr.from && timeMillis < dr.to) {
                    EDebug.l("@ ConfigJobHelper::prepareGridTest()::Command skipped by date range");
                    return false;
                }
            }
        }

        // Reached only when no date range covered the current time, so the hour ranges alone
        // decide the result.
        return NetworkUtils.isAllowedByHourRanges(excludedHourRangesHHmm);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getAreaInterval() {
        return areaInterval;
    }

    public void setAreaInterval(long areaInterval) {
        this.areaInterval = areaInterval;
    }

    public long getGridInterval() {
        return gridInterval;
    }

    public void setGridInterval(long gridInterval) {
        this.gridInterval = gridInterval;
    }

    public boolean isRunInRoaming() {
        return runInRoaming;
    }

    public void setRunInRoaming(boolean runInRoaming) {
        this.runInRoaming = runInRoaming;
    }

    /**
     * Leaves out minTrafficMb and all three exclusion lists.
     */
    @Override
    public String toString() {
        return "Command{" +
                "id='" + id + '\'' +
                ", command='" + command + '\'' +
                ", connectionType='" + connectionType + '\'' +
                ", count=" + count +
                ", areaInterval=" + areaInterval +
                ", gridInterval=" + gridInterval +
                ", runInRoaming=" + runInRoaming +
                '}';
    }

    /**
     * Boxed bounds, so a missing "from" or "to" stays null, and isAllowedByDateRange then skips
     * that range.
     */
    public static class DateRange {
        @Expose
        @SerializedName("from")
        public Long from;
        @Expose
        @SerializedName("to")
        public Long to;
    }
    /**
     * Time-of-day bounds kept as text; used for excludedHourRangesHHmm.
     */
    public static class DateRangeString {
        @Expose
        @SerializedName("from")
        public String from;
        @Expose
        @SerializedName("to")
        public String to;
    }
}

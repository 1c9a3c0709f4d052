/*
 * Keeps one app's name, icon URL, per-bucket byte counts, period total and drawing colour, all
 * fixed at construction.
 */
package com.milalor.tigoshop.ui.internetDetails.model;

/**
 * One app's bytes per bucket of a period, their total, and the colour it is drawn in. The app's id
 * is taken but not kept: no screen reads it.
 */
public class UsageItem {

    private final String name;
    private final String iconUrl;
    /**
     * Indexed by bucket and kept as passed.
     */
    private final long[] usage;
    private final long total;
    private final int color;

    public UsageItem(String name, String iconUrl, long[] usage, long total, int color, String id) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.usage = usage;
        this.total = total;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getColor() {
        return color;
    }

    /** The bytes used in the bucket at index; -1 means the whole period. */
    public long getUsage(int index) {
        // -1 returns the stored total rather than a sum of the buckets; any other index outside
        // the array throws.
        return index == -1 ? total : usage[index];
    }
}

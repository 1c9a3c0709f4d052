/*
 * Holds a period's bucket count and per-app usage as given, for the chart and the list to read.
 */
package com.milalor.tigoshop.ui.internetDetails.model;

import java.util.List;

/** The usage of one period: its number of buckets (hours or days) and each app's usage in them. */
public class UsageData {

    /**
     * Each item's usage array needs at least this many entries, since the chart reads every
     * bucket.
     */
    private final int buckets;
    private final List<UsageItem> items;

    public UsageData(int buckets, List<UsageItem> items) {
        this.buckets = buckets;
        this.items = items;
    }

    public int getBuckets() {
        return buckets;
    }

    public List<UsageItem> getItems() {
        return items;
    }
}

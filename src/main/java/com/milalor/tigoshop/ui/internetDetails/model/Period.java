/*
 * Lists the usage spans the screen offers, each with a tracking label and the day count the usage
 * request covers.
 */
package com.milalor.tigoshop.ui.internetDetails.model;

/** The span of usage the screen shows: today by hour, or the last days by day. */
public enum Period {
    /**
     * DAY asks for 1 day, WEEK for 7 and MONTH for 30.
     */
    DAY("Day", 1), WEEK("Week", 7), MONTH("Month", 30);

    private final String label;
    private final int days;

    Period(String label, int days) {
        this.label = label;
        this.days = days;
    }

    /** The period's name in tracking. */
    public String getLabel() {
        return label;
    }

    /** The days the period covers, today included. */
    public int getDays() {
        return days;
    }
}

/*
 * Holds one favourite-plan row's status, number, contact name and image URL as plain fields for
 * the list to draw.
 */
package com.milalor.tigoshop.ui.favorites.model;

/**
 * One row of a favourite plan: a number in the plan (ACTIVE) or a free slot (AVAILABLE), whose
 * number is the label the row shows.
 */
public class FavoriteNumber {

    /**
     * ACTIVE marks a number in the plan and AVAILABLE a free slot; PlanDetails creates only ACTIVE
     * rows.
     */
    public enum FavoriteNumberStatus {
        ACTIVE, AVAILABLE
    }

    private FavoriteNumberStatus status;
    private String number;
    private String name;
    private String imageUrl;

    public FavoriteNumberStatus getStatus() {
        return status;
    }

    public void setStatus(FavoriteNumberStatus status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** The contact's name, when the number has one. */
    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

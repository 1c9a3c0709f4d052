/*
 * Immutable value for one favourite-number row. All five strings are stored as given, with no
 * checks for null or format.
 */
package com.milalor.tigoshop.ui.lvi.profile.favorite;

/** One favourite-number plan in the profile; status is the plan's: active, pending or unavailable. */
public class FavoriteItem {

    /**
     * Identifier of the plan, kept apart from the display texts.
     */
    private final String id;
    private final String title;
    private final String subTitle;
    private final String linkText;
    private final String status;

    public FavoriteItem(String id, String title, String subTitle, String linkText, String status) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.linkText = linkText;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getStatus() {
        return status;
    }
}

/*
 * Immutable value for one row of a balance card. The text style and the click flag tell the row
 * how to draw itself and whether it reacts to taps; all fields are set once in the constructor and
 * only read afterwards.
 */
package com.milalor.tigoshop.ui.lvi.balances;

/**
 * One row of a balance card: a package's name and expiry on the left, its amount (and, when it
 * runs out soon, the days left) on the right.
 */
public class BalanceItem {

    public enum TextStyle {
        PRIMARY, SECONDARY_GRAYED
    }

    private final String title;
    private final String subTitle;
    private final String label;
    private final String subLabel;
    private final TextStyle textStyle;
    /**
     * When true, the row is meant to ignore taps.
     */
    private final boolean clickDisabled;

    public BalanceItem(String title, String subTitle, String label, String subLabel, TextStyle textStyle,
                       boolean clickDisabled) {
        this.title = title;
        this.subTitle = subTitle;
        this.label = label;
        this.subLabel = subLabel;
        this.textStyle = textStyle;
        this.clickDisabled = clickDisabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getLabel() {
        return label;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public boolean isClickDisabled() {
        return clickDisabled;
    }
}

/*
 * Holds the rows of the promotions list exactly as given, and getItems returns that same list
 * object, so changes made through it show here.
 */
package com.milalor.tigoshop.ui.store.promos.model;

import com.milalor.tigoshop.ui.lvi.LviItem;

import java.util.ArrayList;

/** The rows of the promotions list. */
public class PromoList {

    private final ArrayList<LviItem> items;

    public PromoList(ArrayList<LviItem> items) {
        this.items = items;
    }

    public ArrayList<LviItem> getItems() {
        return items;
    }
}

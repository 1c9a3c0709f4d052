/*
 * Gives the store tests three things: a store opened through a full Robolectric lifecycle, a way
 * to reach any row of a RecyclerView, and each row flattened into one string for comparison. sheet
 * ties these together: row scrolls to the product, a tap starts PurchaseActivity, and the store is
 * stopped so a test can restart it later.
 */
package com.milalor.tigoshop.ui.store;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The store's steps the tests share: the store opened as Home opens it, its rows, a row's purchase sheet. */
final class StoreSteps {

    private StoreSteps() {
    }

    /** The store on the tab of Home's link (none: the first tab), kept so that a test can stop and restart it. */
    static ActivityController<StoreActivity> store(AppLinkType link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        if (link != null) {
            intent.putExtra("APP_LINK_KEY", new AppLink(link));
        }
        // setup() takes the activity through create, start, post-create, resume and visible;
        // settle then lets its loads finish before rows are read.
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        Screens.settle();
        return store;
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, so the list
        // is scrolled and settled first.
        list.scrollToPosition(position);
        Screens.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of every row of the list, "|" after each, whether on screen or not. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading attached
            // children, so rows off screen are included and the list's own views are left as they
            // are.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(Screens.texts(holder.itemView).replace('\n', '|'));
        }
        return rows;
    }

    /** Taps the product row at this position of the tab's list and opens the purchase sheet it starts; the store stops. */
    static PurchaseActivity sheet(ActivityController<StoreActivity> store, int list, int position) {
        View row = row(store.get().findViewById(list), position);
        // Promo rows and product rows have different tap targets, chosen by which list was asked
        // for.
        Screens.click(row.findViewById(list == R.id.promos_recyclerView ? R.id.promo_item_layout : R.id.product_item_layout));
        // Pausing and stopping matches the system covering the store with the sheet, so a later
        // restart().resume() on this controller is a valid transition.
        store.pause().stop();
        return Screens.openNext(PurchaseActivity.class);
    }
}

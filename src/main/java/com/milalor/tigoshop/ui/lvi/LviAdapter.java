/*
 * Backs a RecyclerView with a list of LviItem rows. For each position the adapter asks the row for
 * its view type, builds a holder for that type through the static createHolder switch, and hands
 * the holder back to the same row to bind. The list is shared by reference, so getItems and
 * setItems expose the live list. addItem, updateItem and removeItem edit that list in place and
 * send the matching fine-grained notification, which lets RecyclerView animate only the affected
 * row.
 */
package com.milalor.tigoshop.ui.lvi;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.ui.lvi.appinfo.AppInfoLvi;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet.CoreBalanceInternetCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.internetBalance.InternetBalanceCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.lendscore.LendScoreCardLvi;
import com.milalor.tigoshop.ui.lvi.balances.mainBalanceHeader.MainBalanceHeaderLvi;
import com.milalor.tigoshop.ui.lvi.contacts.ContactHeaderLvi;
import com.milalor.tigoshop.ui.lvi.contacts.ContactLvi;
import com.milalor.tigoshop.ui.lvi.favorites.FavoriteNumberLvi;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerCardLvi;
import com.milalor.tigoshop.ui.lvi.payment.AdditionalDetailsLvi;
import com.milalor.tigoshop.ui.lvi.payment.CardDetailsLvi;
import com.milalor.tigoshop.ui.lvi.payment.SavedCardsLvi;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementLvi;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.SaveCreditCardPromoLvi;
import com.milalor.tigoshop.ui.lvi.profile.favorite.ProfileFavoriteCardLvi;
import com.milalor.tigoshop.ui.lvi.profile.subscription.ProfileSubscriptionCardLvi;
import com.milalor.tigoshop.ui.lvi.profile.userinfo.UserInfoCardLvi;
import com.milalor.tigoshop.ui.lvi.store.StoreGroupHeaderLvi;
import com.milalor.tigoshop.ui.lvi.store.products.ProductLvi;
import com.milalor.tigoshop.ui.lvi.store.products.ProductResourceLvi;
import com.milalor.tigoshop.ui.lvi.store.promos.PromoLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpMethodLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpWithCreditCardLvi;
import com.milalor.tigoshop.ui.lvi.store.upsellLendProduct.UpSellLendFakeProductLvi;

import java.util.List;

/**
 * Shows a list of {@link LviItem}s. It keeps the list it is given, so rows a screen adds to that
 * list show at the next change notification. Rows added through addItem stay in the order of
 * their view types, rows of one type in the order they came.
 */
public class LviAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied: this is the same list object the caller passed, so edits through getItems and
     * through the add, update and remove methods all go to one shared list.
     */
    private List<LviItem> items;

    /**
     * The list must be mutable for addItem and removeItem to work; an unmodifiable or fixed-size
     * list throws on the first insert or removal.
     */
    public LviAdapter(List<LviItem> items) {
        this.items = items;
    }

    /** Makes the holder of a view type through its item's ViewHolder factory. */
    static RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Maps every view type an LviItem returns to the factory of its holder. Each item's
        // getViewType must have a case here that builds the holder class its bind expects. A type
        // added to an item but not listed here throws below as soon as RecyclerView asks for that
        // holder.
        switch (viewType) {
            case 100: return HomeBannerCardLvi.ViewHolder.create(parent);
            case 101: return MainBalanceHeaderLvi.ViewHolder.create(parent);
            case 102: return CoreBalanceInternetCardLvi.ViewHolder.create(parent);
            case 103: return LendScoreCardLvi.ViewHolder.create(parent);
            // Three view types share one holder class. RecyclerView still pools their holders
            // apart by type, so a 104 holder is never handed to a 107 row.
            case 104:
            case 107:
            case 108: return BalanceCardLvi.ViewHolder.create(parent);
            case 105: return InternetBalanceCardLvi.ViewHolder.create(parent);
            case 200: return StoreGroupHeaderLvi.ViewHolder.create(parent);
            case 201: return TopUpMethodLvi.ViewHolder.create(parent);
            case 202: return ProductLvi.ViewHolder.create(parent);
            case 203: return PromoLvi.ViewHolder.create(parent);
            case 204: return ProductResourceLvi.ViewHolder.create(parent);
            case 206: return UpSellLendFakeProductLvi.ViewHolder.create(parent);
            // Two view types give two inflations of the same holder class, a standard layout and a
            // card layout, so the row's view type picks the look.
            case 207: return TopUpWithCreditCardLvi.ViewHolder.inflateStandard(parent);
            case 208: return TopUpWithCreditCardLvi.ViewHolder.inflateCardView(parent);
            case 300: return UserInfoCardLvi.ViewHolder.create(parent);
            case 301: return SaveCreditCardPromoLvi.ViewHolder.create(parent);
            case 302: return CardManagementLvi.ViewHolder.create(parent);
            case 303: return ProfileSubscriptionCardLvi.ViewHolder.create(parent);
            case 304: return ProfileFavoriteCardLvi.ViewHolder.create(parent);
            case 400: return FavoriteNumberLvi.ViewHolder.create(parent);
            case 500: return ContactLvi.ViewHolder.create(parent);
            case 501: return ContactHeaderLvi.ViewHolder.create(parent);
            case 600: return CardDetailsLvi.ViewHolder.create(parent);
            case 601: return AdditionalDetailsLvi.ViewHolder.create(parent);
            case 602: return SavedCardsLvi.ViewHolder.create(parent);
            case 700: return AppInfoLvi.ViewHolder.create(parent);
            default:
                throw new IllegalArgumentException("No list item makes a holder for view type " + viewType);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Delegates to the static createHolder, which other classes in this package can also call.
        return createHolder(parent, viewType);
    }

    /**
     * The item is a raw LviItem, so bind receives the holder unchecked. The holder has the right
     * class only because createHolder built it from that item's own view type; an item whose view
     * type maps to another item's holder fails here with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Read again for each position, so a row's type can depend on its current state;
        // RecyclerView uses it to pick a holder from its pool.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<LviItem> getItems() {
        return items;
    }

    /** Adopts the list: later changes to it show at the next change notification. */
    public void setItems(List<LviItem> items) {
        // Replaces the list wholesale and redraws every row, so no insert or remove animations
        // run.
        this.items = items;
        notifyDataSetChanged();
    }

    /** Inserts the item after the last row whose view type is not greater than its own. */
    public void addItem(LviItem item) {
        // Scans backwards from the end past every row with a larger view type. Example: with types
        // [100, 200, 200, 300] and a new item of type 200, position starts at 4, steps back to 3
        // past the 300, and stops at the 200. The item lands at index 3, after the other 200s. An
        // empty list gives position 0.
        int position = items.size();
        while (position > 0 && items.get(position - 1).getViewType() > item.getViewType()) {
            position--;
        }
        items.add(position, item);
        notifyItemInserted(position);
    }

    /** Puts the item in place of the row that holds it, or else of the first row of its view type. */
    public void updateItem(LviItem item) {
        // When neither lookup finds a row, the list stays as it is and no notification is sent.
        int position = find(item);
        if (position >= 0) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    /** Removes the row that holds the item, or else the first row of its view type. */
    public void removeItem(LviItem item) {
        int position = find(item);
        if (position >= 0) {
            // Because find falls back to the view type, this can remove a different item of the
            // same type than the one passed in. In that case the first such row is the one
            // removed.
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Returns the index of the item by equals. If the item is absent, it returns the index of the
     * first row with the same view type, or -1 when none matches. The loop condition stops as soon
     * as position becomes non-negative, so the first type match wins.
     */
    private int find(LviItem item) {
        int position = items.indexOf(item);
        for (int i = 0; position < 0 && i < items.size(); i++) {
            if (items.get(i).getViewType() == item.getViewType()) {
                position = i;
            }
        }
        return position;
    }
}

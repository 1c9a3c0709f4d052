/*
 * Profile card that lists the user's subscriptions in a nested RecyclerView. The item keeps one
 * SubscriptionModel, which setData replaces. bind reads the model's status, shows the view that
 * matches it (shimmer, error text, empty prompt or list), and builds a fresh inner adapter over
 * the subscriptions each time. Each inner row opens the subscription screen for its product id,
 * and the empty prompt opens StoreActivity with a promo link. A caller that changes the data must
 * also get the outer adapter to rebind this row before the change appears.
 */
package com.milalor.tigoshop.ui.lvi.profile.subscription;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.ui.subscription.SubscriptionActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;

import java.util.List;

/**
 * The profile's subscriptions card: each active subscription opens its details screen; with none,
 * a tap opens the store's promotions, where subscriptions are sold.
 */
public class ProfileSubscriptionCardLvi implements LviItem<ProfileSubscriptionCardLvi.ViewHolder> {

    /**
     * Not final: setData swaps it, and the next bind reads the new value.
     */
    private SubscriptionModel data;

    public ProfileSubscriptionCardLvi(SubscriptionModel data) {
        this.data = data;
    }

    /** Shows at the next bind; a failed load does not replace loaded subscriptions. */
    public void setData(SubscriptionModel data) {
        // Keeps the old data only when it had loaded and the new data is an error. Example:
        // SUCCESS followed by ERROR keeps the loaded list, while LOADING followed by ERROR, or
        // SUCCESS followed by SUCCESS, replaces it.
        if (this.data.getStatus() != SubscriptionModel.Status.SUCCESS || data.getStatus() != SubscriptionModel.Status.ERROR) {
            this.data = data;
        }
    }

    @Override
    public int getViewType() {
        return 303;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        SubscriptionModel.Status status = data.getStatus();
        // Read once, so the empty prompt and the list decide on the same answer; getSubscriptions
        // must not return null.
        boolean empty = data.getSubscriptions().isEmpty();
        holder.heading.setText(R.string.subscriptions_title);
        // Visibility and the shimmer are both set on every bind, so a reused holder does not keep
        // shimmering after loading ends.
        holder.loading.setVisibility(status == SubscriptionModel.Status.LOADING ? View.VISIBLE : View.GONE);
        if (status == SubscriptionModel.Status.LOADING) {
            holder.loading.startShimmer();
        } else {
            holder.loading.stopShimmer();
        }
        holder.error.setVisibility(status == SubscriptionModel.Status.ERROR ? View.VISIBLE : View.GONE);
        holder.error.setText(R.string.refresh_to_update_text);
        boolean loaded = status == SubscriptionModel.Status.SUCCESS;
        // The empty prompt needs a loaded state and no subscriptions. While loading or on error,
        // both the prompt and the list stay hidden even though the list is empty.
        holder.empty.setVisibility(loaded && empty ? View.VISIBLE : View.GONE);
        holder.emptyTitle.setText(R.string.no_subscriptions);
        holder.emptySubTitle.setText(R.string.buy);
        // Wired even while the prompt is hidden; it can only be tapped once the prompt is visible.
        holder.empty.setOnClickListener(ProfileSubscriptionCardLvi::openPromos);
        holder.list.setVisibility(loaded && !empty ? View.VISIBLE : View.GONE);
        // A new layout manager and adapter on every bind, so the inner list always matches the
        // current data, at the cost of rebuilding its rows.
        holder.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        // Like the favourite card's list: no focus and no nested scrolling, so the profile opens at its top.
        holder.list.setNestedScrollingEnabled(false);
        holder.list.setFocusable(false);
        holder.list.setAdapter(new Rows(data.getSubscriptions()));
    }

    /**
     * Logs the store-open event before starting the activity. The AppLink of type PROMO travels
     * under the APP_LINK_KEY extra, so that key must match the one the store reads.
     */
    private static void openPromos(View view) {
        AnalyticsTracker.trackStoreOpen();
        Intent intent = new Intent(view.getContext(), StoreActivity.class);
        intent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.PROMO));
        view.getContext().startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView heading;
        final ShimmerFrameLayout loading;
        final RecyclerView list;
        final TextView error;
        final View empty;
        final TextView emptyTitle;
        final TextView emptySubTitle;

        ViewHolder(View itemView) {
            super(itemView);
            heading = itemView.findViewById(R.id.profile_card_heading);
            // Must be a ShimmerFrameLayout in profile_lvi_card, because the findViewById result is
            // assigned to that type.
            loading = itemView.findViewById(R.id.balance_card_loading_layout);
            list = itemView.findViewById(R.id.profile_card_recyclerView);
            error = itemView.findViewById(R.id.profile_card_error_text);
            empty = itemView.findViewById(R.id.empty_layout);
            emptyTitle = itemView.findViewById(R.id.empty_title);
            emptySubTitle = itemView.findViewById(R.id.empty_sub_section);
        }

        public static ViewHolder create(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_lvi_card, parent, false));
        }
    }

    /** A row per subscription: its name, price and renewal period; a tap opens its details. */
    private static class Rows extends RecyclerView.Adapter<Rows.Row> {

        /**
         * The same list object as the model's, not a copy.
         */
        private final List<ShopModels.Subscription> subscriptions;

        Rows(List<ShopModels.Subscription> subscriptions) {
            this.subscriptions = subscriptions;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the favourite item layout; its three text views take the name, the price line
            // and the link text.
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_favorite_item_lvi, parent, false));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            ShopModels.Subscription subscription = subscriptions.get(position);
            Context context = row.itemView.getContext();
            row.title.setText(subscription.getName());
            // The price goes through Product.formatPrice and fills the string's first placeholder;
            // the renewal period fills the second.
            row.subTitle.setText(context.getString(R.string.subscription_price_period,
                    Product.formatPrice(subscription.getPrice()), subscription.getRenewalPeriod()));
            row.link.setText(R.string.subscription_details_link);
            // The listener captures this position's subscription and is set again on every bind,
            // so each row opens its own product id even after its holder is reused.
            row.itemView.setOnClickListener(view ->
                    context.startActivity(SubscriptionActivity.createIntent(context, subscription.getProductId())));
        }

        @Override
        public int getItemCount() {
            return subscriptions.size();
        }

        static class Row extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView subTitle;
            final TextView link;

            Row(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.profile_item_title);
                subTitle = itemView.findViewById(R.id.profile_item_sub_title);
                link = itemView.findViewById(R.id.profile_link_text);
            }
        }
    }
}

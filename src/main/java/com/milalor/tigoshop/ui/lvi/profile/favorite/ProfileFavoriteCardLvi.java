/*
 * Shows the favorites card in a profile list, switching between a loading shimmer, an error
 * message and the favorites content according to the state of the FavoriteModel. bind chooses the
 * branch. For content, bindContent shows either an empty-state block that opens the store or a
 * nested list fed by one ProfileFavoriteCardAdapter, which this item keeps across binds. update
 * swaps in a newer model but keeps an already loaded one when a later error arrives; the views
 * change only at the next bind.
 */
package com.milalor.tigoshop.ui.lvi.profile.favorite;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;

import java.util.ArrayList;

public class ProfileFavoriteCardLvi implements LviItem<ProfileFavoriteCardLvi.ViewHolder> {

    private FavoriteModel item;
    /**
     * The adapter is created on the first content bind and reused afterwards, so later binds only
     * swap its list.
     */
    private ProfileFavoriteCardAdapter adapter;

    public ProfileFavoriteCardLvi(FavoriteModel item) {
        this.item = item;
    }

    @Override
    public int getViewType() {
        return 304;
    }

    @Override
    public void bind(ProfileFavoriteCardLvi.ViewHolder holder, int position) {
        // Each branch sets the visibility of the shimmer, the list and the error text, so a
        // recycled holder drops its previous look. The shimmer is stopped when it is hidden and
        // started before it is shown. If the state matches none of the three values, the views
        // stay as they were.
        if (item.getState() == FavoriteModel.FavoriteState.SUCCESS) {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadingLayout.stopShimmer();
            holder.mRecyclerView.setVisibility(View.VISIBLE);
            holder.profileCardErrorText.setVisibility(View.GONE);
            bindContent(holder);
        } else if (item.getState() == FavoriteModel.FavoriteState.ERROR) {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadingLayout.stopShimmer();
            holder.mRecyclerView.setVisibility(View.GONE);
            holder.profileCardErrorText.setVisibility(View.VISIBLE);
            showErrorText(holder);
        } else if (item.getState() == FavoriteModel.FavoriteState.LOADING) {
            holder.loadingLayout.startShimmer();
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.mRecyclerView.setVisibility(View.GONE);
            holder.profileCardErrorText.setVisibility(View.GONE);
        }
    }

    private void bindContent(ProfileFavoriteCardLvi.ViewHolder holder) {
        // A null favorites list counts as empty. In that case the empty block gets its two texts
        // and a tap handler that opens the store.
        if (item.getFavorites() == null || item.getFavorites().isEmpty()) {
            holder.emptyLayout.setVisibility(View.VISIBLE);
            holder.emptyTitle.setText(holder.emptyTitle.getResources().getString(R.string.no_favorites));
            holder.emptySubTitle.setText(holder.emptyTitle.getResources().getString(R.string.buy));

            holder.emptyLayout.setOnClickListener(view -> onEmptyClicked(holder, view));
        } else {
            holder.emptyLayout.setVisibility(View.GONE);
            // A new LinearLayoutManager is attached on each bind of a non-empty list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
            holder.mRecyclerView.setLayoutManager(layoutManager);
            // With nested scrolling turned off, the inner list does not take part in nested
            // scrolling with the outer list.
            holder.mRecyclerView.setFocusable(false);
            holder.mRecyclerView.setNestedScrollingEnabled(false);

            if (item.isReady()) {
                holder.mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // This runs in both the empty and the filled case, so the list always has this item's
        // adapter attached.
        setupAdapter();
        holder.mRecyclerView.setAdapter(adapter);

    }

    private static void onEmptyClicked(ProfileFavoriteCardLvi.ViewHolder holder, View view) {
        AnalyticsTracker.trackStoreOpen();
        Intent intent = new Intent(holder.itemView.getContext(), StoreActivity.class);

        AppLink link = new AppLink(AppLinkType.PROMO);
        intent.putExtra("APP_LINK_KEY", link);

        holder.itemView.getContext().startActivity(intent);
    }

    private void setupAdapter() {
        if (adapter == null) {
            // While the model is not ready, the adapter gets a new empty list instead of the
            // model's favorites.
            adapter = new ProfileFavoriteCardAdapter(item.isReady() ? item.getFavorites() : new ArrayList<>());
        } else {
            adapter.setItems(item.isReady() ? item.getFavorites() : new ArrayList<>());
        }
    }

    private void showErrorText(ProfileFavoriteCardLvi.ViewHolder holder) {
        holder.profileCardErrorText.setText(holder.profileCardErrorText.getResources().getString(R.string.refresh_to_update_text));
    }

    public void update(FavoriteModel model) {
        // For example, if the held model is SUCCESS and the incoming one is ERROR, the held model
        // stays. If the held model is ERROR and the incoming one is SUCCESS, or if no model is
        // held, the new model replaces it.
        if (item != null && item.getState() == FavoriteModel.FavoriteState.SUCCESS
                && model.getState() == FavoriteModel.FavoriteState.ERROR) {
            // do nothing, we don't want to remove successfully loaded model
        } else {
            item = model;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.balance_card_loading_layout)
        ShimmerFrameLayout loadingLayout;

        @BindView(R.id.profile_card_recyclerView)
        RecyclerView mRecyclerView;

        @BindView(R.id.profile_card_heading)
        TextView headerText;

        @BindView(R.id.profile_card_error_text)
        TextView profileCardErrorText;

        @BindView(R.id.empty_layout)
        View emptyLayout;

        @BindView(R.id.empty_title)
        TextView emptyTitle;

        @BindView(R.id.empty_sub_section)
        TextView emptySubTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            // Inflates the card layout without attaching it, leaving RecyclerView to add the row
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_lvi_card, parent, false);
            return new ViewHolder(view);
        }
    }

}

/*
 * Shows the internet balance card in one of three looks. A loading state shows a shimmer. An error
 * state shows an error text whose clicks go to the card listener. Any other state shows a nested
 * list of balances plus an optional usage-details link. bind reads the state held by the item, and
 * setState replaces it under the rule that a success outlives a later error. Each content bind
 * builds a fresh BalanceCardAdapter and attaches it to the holder's nested RecyclerView. Tapping
 * the usage link logs an event and then calls UsageListener.
 */
package com.milalor.tigoshop.ui.lvi.balances.internetBalance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardAdapter;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardListener;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppConfig;

import java.util.ArrayList;

public class InternetBalanceCardLvi implements LviItem<InternetBalanceCardLvi.ViewHolder> {

    /**
     * Rebuilt on every content bind and stored here. It is null until the first one.
     */
    private BalanceCardAdapter adapter;
    private InternetBalanceState state;
    /**
     * Read once when the item is built, so a later config change does not reach existing items.
     */
    private boolean internetUsageEnabled = AppConfig.isInternetUsageEnabled();
    private UsageListener usageListener;
    /**
     * Used both as the error text's click listener and as the row listener given to the adapter.
     */
    protected BalanceCardListener clickListener;

    public InternetBalanceCardLvi(InternetBalanceState state, UsageListener listener, BalanceCardListener clickListener) {
        this.state = state;
        this.usageListener = listener;
        this.clickListener = clickListener;
    }

    // A successful state is not replaced by a later failed one.
    public void setState(InternetBalanceState state) {
        // Same rule as the core balance card. A SUCCESS state ignores a following ERROR, while any
        // other pair is replaced, and a null current state is replaced without reading the new
        // one.
        if (!(this.state != null && this.state.getLoadState() == BalanceCardState.LoadState.SUCCESS
                && state.getLoadState() == BalanceCardState.LoadState.ERROR)) {
            this.state = state;
        }
    }

    @Override
    public int getViewType() {
        return 105;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        if (state.getLoadState() == BalanceCardState.LoadState.LOADING) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingLayout.startShimmer();
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadingLayout.stopShimmer();
            holder.contentLayout.setVisibility(View.VISIBLE);

            if (state.getLoadState() == BalanceCardState.LoadState.ERROR) {
                holder.mRecyclerView.setVisibility(View.GONE);
                holder.internetBalanceTextError.setVisibility(View.VISIBLE);
                holder.internetUsageText.setVisibility(View.GONE);
                // The error text forwards its clicks to the same listener the balance rows use.
                holder.internetBalanceTextError.setOnClickListener(clickListener);
            } else {
                // A new layout manager on every content bind replaces the one from any earlier
                // bind of this holder.
                LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
                holder.mRecyclerView.setLayoutManager(layoutManager);
                // Turning off focus and nested scrolling keeps the inner list from taking focus or
                // scrolling apart from the outer list.
                holder.mRecyclerView.setFocusable(false);
                holder.mRecyclerView.setNestedScrollingEnabled(false);
                holder.mRecyclerView.setVisibility(View.VISIBLE);
                holder.internetBalanceTextError.setVisibility(View.GONE);

                // The usage link shows only with balances and usage enabled.
                if (state.hasBalances() && internetUsageEnabled) {
                    holder.internetUsageText.setVisibility(View.VISIBLE);
                    holder.internetUsageText.setOnClickListener(v -> onUsageClick(v));
                } else {
                    // Hidden explicitly so a reused holder does not keep a link shown by an
                    // earlier bind.
                    holder.internetUsageText.setVisibility(View.GONE);
                }

                // Without balances the adapter gets an empty list. Example: hasBalances false
                // gives zero rows and a hidden usage link.
                adapter = new BalanceCardAdapter(state.hasBalances() ? state.getBalances() : new ArrayList<>(), clickListener);

                // Driven by the config flag alone, so it is passed even when the link is hidden
                // for lack of balances.
                adapter.setHideLastDivider(internetUsageEnabled);

                holder.mRecyclerView.setAdapter(adapter);
            }
        }
    }

    private void onUsageClick(View v) {
        AnalyticsTracker.trackInternetUsageClick();
        // Delegates opening the details to the listener given at construction.
        usageListener.openInternetUsageDetails();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.internet_balance_card_content_layout)
        LinearLayout contentLayout;

        @BindView(R.id.balance_card_loading_layout)
        ShimmerFrameLayout loadingLayout;

        @BindView(R.id.internet_balance_card_error_text)
        TextView internetBalanceTextError;

        @BindView(R.id.internet_balance_card_recyclerView)
        RecyclerView mRecyclerView;

        @BindView(R.id.internet_balance_card_usage_details_text)
        TextView internetUsageText;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.balance_lvi_internet_balance_card, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Supplied by whoever builds the card, so the card can ask for usage details without knowing
     * how they open.
     */
    public interface UsageListener {
        void openInternetUsageDetails();
    }
}

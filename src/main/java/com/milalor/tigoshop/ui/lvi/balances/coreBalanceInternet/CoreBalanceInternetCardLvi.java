/*
 * Shows one list card with the core balance and the internet amount, in one of three looks chosen
 * from CoreBalanceState. A loading state shows a shimmer. An error state shows error texts. Any
 * other state shows the values and a recharge button. ViewHolder.create inflates the card, and
 * bind then sets visibility and text on that holder from the current state. setState swaps the
 * state, which shows only on the next bind. Tapping recharge logs an analytics event and opens
 * StoreActivity with a recharge app link.
 */
package com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.StringUtils;

public class CoreBalanceInternetCardLvi implements LviItem<CoreBalanceInternetCardLvi.ViewHolder> {

    /**
     * Read on every bind. After construction it changes only through setState, which keeps a
     * success over a later error.
     */
    private CoreBalanceState state;

    public CoreBalanceInternetCardLvi(CoreBalanceState state) {
        this.state = state;
    }

    @Override
    public int getViewType() {
        // Fixed view type for this card; the internet balance card uses 105.
        return 102;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // Loading hides the content and starts the shimmer. Every other state stops it, so a
        // reused holder never keeps shimmering over its content.
        if (state.getLoadState() == BalanceCardState.LoadState.LOADING) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingLayout.startShimmer();
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadingLayout.stopShimmer();
            holder.contentLayout.setVisibility(View.VISIBLE);

            // In the error look both values give way to their error texts. The recharge listener
            // is not touched here, so one set by an earlier bind of the same holder stays.
            if (state.getLoadState() == BalanceCardState.LoadState.ERROR) {
                holder.coreBalanceText.setVisibility(View.GONE);
                holder.coreBalanceTextError.setVisibility(View.VISIBLE);

                holder.coreInternetText.setVisibility(View.GONE);
                holder.coreInternetTextError.setVisibility(View.VISIBLE);

                holder.availableText.setVisibility(View.GONE);
            } else {
                // Every state other than LOADING and ERROR, SUCCESS included, takes this branch.
                holder.coreBalanceText.setVisibility(View.VISIBLE);
                holder.coreBalanceTextError.setVisibility(View.GONE);

                holder.coreInternetText.setVisibility(View.VISIBLE);
                holder.coreInternetTextError.setVisibility(View.GONE);

                holder.availableText.setVisibility(View.VISIBLE);

                // An empty value clears the text, which on a reused holder may be a value from an
                // earlier bind.
                if (!StringUtils.isEmpty(state.getCoreBalance())) {
                    holder.coreBalanceText.setText(state.getCoreBalance());
                } else {
                    holder.coreBalanceText.setText("");
                }
                if (!StringUtils.isEmpty(state.getInternetAmount())) {
                    holder.coreInternetText.setText(state.getInternetAmount());
                } else {
                    holder.coreInternetText.setText("");
                }

                // Set again on each content bind, replacing the listener from any earlier item on
                // this holder.
                holder.rechargeImageLayout.setOnClickListener(v -> onRechargeClick(holder, v));
            }
        }
    }

    /**
     * Static, so it takes the context from the holder's item view at click time rather than
     * keeping any. The link travels to StoreActivity under the key APP_LINK_KEY.
     */
    private static void onRechargeClick(ViewHolder holder, View view) {
        AnalyticsTracker.trackRechargeClick();

        Intent intent = new Intent(holder.itemView.getContext(), StoreActivity.class);
        intent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.RECHARGE));
        holder.itemView.getContext().startActivity(intent);
    }

    // A successful state is not replaced by a later failed one.
    public void setState(CoreBalanceState state) {
        // Example: current SUCCESS, new ERROR: the new state is ignored. Current ERROR, new
        // SUCCESS: it is replaced. With a null current state, the new one is taken without reading
        // it.
        if (!(this.state != null && this.state.getLoadState() == BalanceCardState.LoadState.SUCCESS
                && state.getLoadState() == BalanceCardState.LoadState.ERROR)) {
            this.state = state;
        }
    }

    /**
     * The fields are package-private so the binding class can assign them. They are filled once,
     * in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.core_balance_internet_card_content_layout)
        LinearLayout contentLayout;

        @BindView(R.id.balance_card_loading_layout)
        ShimmerFrameLayout loadingLayout;

        @BindView(R.id.core_balance_internet_card_core_balance_text)
        TextView coreBalanceText;

        @BindView(R.id.core_balance_internet_card_core_balance_text_error)
        TextView coreBalanceTextError;

        @BindView(R.id.core_balance_internet_card_internet_amount_text)
        TextView coreInternetText;

        @BindView(R.id.core_balance_internet_card_internet_amount_text_error)
        TextView coreInternetTextError;

        @BindView(R.id.core_balance_internet_card_available_text)
        TextView availableText;

        @BindView(R.id.core_balance_internet_card_recharge_icon)
        FrameLayout rechargeImageLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // Resolves every view once per holder, so bind only toggles visibility, text and
            // listeners.
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            // Passing the parent supplies layout params, while attachToRoot false leaves attaching
            // the view to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.balance_lvi_core_balance_internet_card, parent, false);
            return new ViewHolder(view);
        }
    }
}

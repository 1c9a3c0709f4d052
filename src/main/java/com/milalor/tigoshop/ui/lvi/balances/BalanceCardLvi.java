/*
 * Renders a balance card that switches between a shimmer placeholder, an error message and an
 * inner list of BalanceItem rows, following the load state of a BalanceCardState. setCardState
 * replaces the state, and bind redraws from it. In SUCCESS, showItems configures the inner
 * RecyclerView, and updateAdapter reuses one BalanceCardAdapter across binds. The same listener
 * serves both the error text and the adapter's single-item title.
 */
package com.milalor.tigoshop.ui.lvi.balances;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

import java.util.ArrayList;

public class BalanceCardLvi implements LviItem<BalanceCardLvi.ViewHolder> {

    /**
     * Passed in by the caller and returned unchanged by getViewType.
     */
    private final int viewType;
    /**
     * Created on the first SUCCESS bind and reused afterwards. It keeps the listener it was built
     * with.
     */
    private BalanceCardAdapter adapter;
    protected BalanceCardListener clickListener;
    private BalanceCardState cardState;

    public BalanceCardLvi(BalanceCardState cardState, int viewType, BalanceCardListener clickListener) {
        this.viewType = viewType;
        this.cardState = cardState;
        this.clickListener = clickListener;
    }

    @Override
    public void bind(@NonNull ViewHolder viewHolder, int position) {
        // A load state outside these three leaves the views as the previous bind left them.
        if (cardState.getLoadState() == BalanceCardState.LoadState.SUCCESS) {
            viewHolder.loadingLayout.setVisibility(View.GONE);
            // The shimmer stops after loadingLayout is hidden in SUCCESS and ERROR, and starts
            // before it is shown in LOADING.
            viewHolder.loadingLayout.stopShimmer();

            viewHolder.mRecyclerView.setVisibility(View.VISIBLE);
            viewHolder.balanceCardErrorText.setVisibility(View.GONE);

            showItems(viewHolder);
        } else if (cardState.getLoadState() == BalanceCardState.LoadState.ERROR) {
            viewHolder.loadingLayout.setVisibility(View.GONE);
            viewHolder.loadingLayout.stopShimmer();

            viewHolder.mRecyclerView.setVisibility(View.GONE);
            viewHolder.balanceCardErrorText.setVisibility(View.VISIBLE);

            showError(viewHolder);
        } else if (cardState.getLoadState() == BalanceCardState.LoadState.LOADING) {
            viewHolder.loadingLayout.startShimmer();
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
            viewHolder.mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showItems(ViewHolder holder) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext());
        holder.mRecyclerView.setLayoutManager(linearLayoutManager);
        holder.mRecyclerView.setFocusable(false);
        holder.mRecyclerView.setNestedScrollingEnabled(false);

        holder.headerText.setText(cardState.getHeader());

        if (cardState.hasItems()) {
            holder.mRecyclerView.setVisibility(View.VISIBLE);
        }

        updateAdapter();

        // false means the last inner row loses its divider.
        adapter.setHideLastDivider(false);
        holder.mRecyclerView.setAdapter(adapter);
    }

    private void updateAdapter() {
        if (adapter == null) {
            // A state without items gets a fresh empty list instead of the state's list.
            adapter = new BalanceCardAdapter(cardState.hasItems() ? cardState.getItems() : new ArrayList<>(), clickListener);
        } else {
            adapter.setItems(cardState.hasItems() ? cardState.getItems() : new ArrayList<>());
        }
    }

    private void showError(ViewHolder holder) {
        holder.balanceCardErrorText.setText(cardState.getErrorMessage());
        holder.headerText.setText(cardState.getHeader());
        // Without a listener the error text keeps any listener set on it earlier.
        if (clickListener != null) {
            holder.balanceCardErrorText.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setCardState(BalanceCardState state) {
        // A SUCCESS state is not replaced by an ERROR one, so a loaded card keeps its items when a
        // later ERROR arrives. Every other change is taken: SUCCESS then ERROR is ignored, while
        // SUCCESS then LOADING and ERROR then SUCCESS both replace the state.
        if (cardState == null || cardState.getLoadState() != BalanceCardState.LoadState.SUCCESS || state.getLoadState() != BalanceCardState.LoadState.ERROR) {
            cardState = state;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.balance_card_recyclerView)
        RecyclerView mRecyclerView;
        @BindView(R.id.balance_card_heading)
        TextView headerText;
        @BindView(R.id.balance_card_loading_layout)
        ShimmerFrameLayout loadingLayout;
        @BindView(R.id.balance_card_error_text)
        TextView balanceCardErrorText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.balance_lvi_card_view, parent, false);
            return new ViewHolder(itemView);
        }

    }
}

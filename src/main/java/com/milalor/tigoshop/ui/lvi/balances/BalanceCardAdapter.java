/*
 * Fills a RecyclerView with BalanceItem rows. onCreateViewHolder and onBindViewHolder delegate to
 * createItemViewHolder and bindItemViewHolder, which inflate a row and set its title, subtitle,
 * two optional labels and divider. The title becomes a click target only when the list holds
 * exactly one item that is not click-disabled. The list and listener are held by reference, and
 * setItems swaps the list and redraws all rows.
 */
package com.milalor.tigoshop.ui.lvi.balances;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.util.AppConfig;

import java.util.List;

public class BalanceCardAdapter extends RecyclerView.Adapter<BalanceCardAdapter.ViewHolder> {

    private BalanceCardListener clickListener;
    /**
     * When true, the divider also shows under the last row; when false, which is the default, the
     * last row's divider is hidden.
     */
    private boolean hideLastDivider;
    private List<BalanceItem> items;
    public BalanceCardAdapter(List<BalanceItem> items, BalanceCardListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    public void setItems(List<BalanceItem> items) {
        this.items = items;
        // notifyDataSetChanged rebinds every visible row, since no per-item change is tracked.
        notifyDataSetChanged();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_lvi_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItemViewHolder(ViewHolder holder, int position) {
        BalanceItem item = items.get(position);

        //Set first view state
        holder.balanceTitle.setText(item.getTitle());
        Resources res = holder.balanceTitle.getContext().getResources();

        // Needs both a listener and a single clickable item. With two items, even clickable ones,
        // the title gets no listener and stays gray. AppConfig chooses blue or gray for the
        // clickable title.
        if (clickListener != null && isSingleClickable()) {
            holder.balanceTitle.setOnClickListener(clickListener);
            if (AppConfig.isLinkColorEnabled()) {
                holder.balanceTitle.setTextColor(res.getColor(R.color.light_blue));
            } else {
                holder.balanceTitle.setTextColor(res.getColor(R.color.gray));
            }
        } else {
            // Holders are recycled and may carry a listener from an earlier bind.
            // setOnClickListener(null) does not reset clickability, so clickable is cleared
            // separately.
            holder.balanceTitle.setOnClickListener(null);
            holder.balanceTitle.setClickable(false);
            holder.balanceTitle.setTextColor(res.getColor(R.color.gray));
        }

        holder.balanceSubTitle.setText(item.getSubTitle());

        // Runs after the click branch, so SECONDARY_GRAYED overrides the blue link colour with
        // gray.
        if (item.getTextStyle() == BalanceItem.TextStyle.SECONDARY_GRAYED) {
            holder.balanceTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray));
        }

        //Set second view state
        if (!TextUtils.isEmpty(item.getLabel())) {
            holder.balanceLabel.setVisibility(View.VISIBLE);
            holder.balanceLabel.setText(item.getLabel());
        } else {
            // TextUtils.isEmpty treats null and "" alike; GONE makes the label take no space.
            holder.balanceLabel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getSubLabel())) {
            holder.balanceSubLabel.setVisibility(View.VISIBLE);
            holder.balanceSubLabel.setText(item.getSubLabel());
        } else {
            holder.balanceSubLabel.setVisibility(View.GONE);
        }

        // Example: three items with hideLastDivider false. Positions 0 and 1 show the divider,
        // while position 2 fails 2 < 2 and hides it.
        if (hideLastDivider || position < getItemCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }

    private boolean isSingleClickable() {
        // An empty list returns false; a list with two or more items is never single-clickable.
        return items.size() == 1 && !items.get(0).isClickDisabled();
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.balance_item_title)
        TextView balanceTitle;

        @BindView(R.id.balance_item_sub_title)
        TextView balanceSubTitle;

        @BindView(R.id.balance_amount_label1)
        TextView balanceLabel;

        @BindView(R.id.balance_amount_label2)
        TextView balanceSubLabel;

        @BindView(R.id.balance_item_divider)
        View divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

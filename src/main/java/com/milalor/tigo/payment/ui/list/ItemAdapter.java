/*
 * Shows a mixed list of ListItem rows. Each item's layout resource is used as its view type, and
 * onCreateViewHolder inflates that same id. Each item fills its own views in bind, so the adapter
 * needs no per-kind code.
 */
package com.milalor.tigo.payment.ui.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows a list of rows of different kinds, each inflating and filling its own layout.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; changes made to the list elsewhere need a notify call to show
     * up.
     */
    private List<ListItem> items;

    public ItemAdapter(List<ListItem> items) {
        this.items = items;
    }

    public void setItems(List<ListItem> items) {
        // Redraws every row, since nothing tracks which items changed.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Items that share a layout share a view type, so their recycled views are reused across
        // items, and bind must reset every part it set.
        return items.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to wrap
        // the inflated view.
        return new RecyclerView.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ViewHolder keeps no view references, so each bind looks its views up again on
        // holder.itemView.
        items.get(position).bind(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Contract every adapter row implements; the holder type parameter ties an item to the holder
 * class its view type makes.
 */
package com.milalor.tigoshop.ui.lvi;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of an {@link LviAdapter}. Its view type picks the holder that LviAdapter makes for it;
 * bind sets every view of the holder again, since holders are reused.
 */
public interface LviItem<VH extends RecyclerView.ViewHolder> {

    int getViewType();

    void bind(VH holder, int position);
}

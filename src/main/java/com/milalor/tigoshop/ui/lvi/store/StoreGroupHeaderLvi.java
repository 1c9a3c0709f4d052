/*
 * Shows a single store group header row. The constructor keeps the header string,
 * ViewHolder.create inflates the header layout without attaching it to the parent, and bind copies
 * the string into the TextView that ButterKnife located.
 */
package com.milalor.tigoshop.ui.lvi.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

public class StoreGroupHeaderLvi implements LviItem<StoreGroupHeaderLvi.ViewHolder> {

    private String groupHeader;

    public StoreGroupHeaderLvi(String groupHeader) {
        this.groupHeader = groupHeader;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        holder.groupHeaderText.setText(groupHeader);
    }

    @Override
    public int getViewType() {
        return 200;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.product_group_header_text)
        TextView groupHeaderText;

        public ViewHolder(View itemView) {
            super(itemView);
            // This fills groupHeaderText from itemView, so it must run before bind touches that
            // field.
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_group_header_lvi, parent, false);
            return new ViewHolder(view);
        }
    }

}

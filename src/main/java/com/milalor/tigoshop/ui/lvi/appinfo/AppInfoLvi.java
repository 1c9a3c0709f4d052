/*
 * Shows one title/value pair of text in a list row. The item stores the two strings. Its holder
 * inflates the row layout and lets ButterKnife bind the two TextViews, and bind copies the strings
 * into them.
 */
package com.milalor.tigoshop.ui.lvi.appinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

public class AppInfoLvi implements LviItem<AppInfoLvi.ViewHolder> {

    private String title, value;

    public AppInfoLvi(String title, String value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public int getViewType() {
        // Every instance returns the same fixed view type, so all app-info rows share one kind of
        // holder.
        return 700;
    }

    @Override
    public void bind(@NonNull AppInfoLvi.ViewHolder viewHolder, int position) {
        viewHolder.title.setText(title);
        viewHolder.value.setText(value);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_info_title)
        TextView title;

        @BindView(R.id.app_info_value)
        TextView value;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            // attachToRoot is false because the list attaches the row itself; the parent is still
            // passed so its layout params apply.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_info_lvi_view, parent, false);
            return new ViewHolder(itemView);
        }

    }

}

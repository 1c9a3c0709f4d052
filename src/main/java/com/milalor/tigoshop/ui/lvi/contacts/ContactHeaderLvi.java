/*
 * Describes a heading row in the contact list that shows a fixed string given at construction.
 * bind writes that string into the holder's TextView, and the nested ViewHolder inflates the row
 * layout.
 */
package com.milalor.tigoshop.ui.lvi.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

public class ContactHeaderLvi implements LviItem<ContactHeaderLvi.ViewHolder> {
    private String heading;

    public ContactHeaderLvi(String heading) {
        this.heading = heading;
    }

    @Override
    public int getViewType() {
        // View type for this row; it differs from the 500 returned by ContactLvi.
        return 501;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // The text is set on every bind, so a recycled holder always shows this item's heading.
        holder.headingView.setText(heading);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_heading) TextView headingView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header_lvi, parent, false);
            return new ViewHolder(view);
        }
    }
}

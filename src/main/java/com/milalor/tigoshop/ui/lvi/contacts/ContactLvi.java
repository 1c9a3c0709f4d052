/*
 * Describes one contact row built from a Contact and an OnContactSelectedListener, both fixed at
 * construction. bind shows the number, a photo, the name when present and a star mark, and wires
 * taps on the row. loadPhoto loads the photo URL through Picasso and falls back to the
 * ic_profile_blue drawable. onContactClicked passes the contact to the listener unless the contact
 * is starred.
 */
package com.milalor.tigoshop.ui.lvi.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.model.Contact;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.util.StringUtils;
import com.squareup.picasso.Picasso;

public class ContactLvi implements LviItem<ContactLvi.ViewHolder> {
    private Contact contact;
    private OnContactSelectedListener listener;

    public ContactLvi(Contact contact, OnContactSelectedListener onContactSelectedListener) {
        this.contact = contact;
        this.listener = onContactSelectedListener;
    }

    @Override
    public int getViewType() {
        return 500;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        holder.numberText.setText(contact.getNumber());
        loadPhoto(context, holder.photoImage);

        // When StringUtils.isEmpty reports the name empty, the name view is hidden and only the
        // number shows. Both branches set visibility because a recycled holder may still carry the
        // other state.
        if (!StringUtils.isEmpty(contact.getName())) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(contact.getName());
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        if (contact.isStarred()) {
            holder.starImage.setVisibility(View.VISIBLE);
        } else {
            holder.starImage.setVisibility(View.GONE);
        }

        // The listener is reset on each bind, so a recycled holder calls back with this item's
        // contact.
        holder.contactLayout.setOnClickListener(this::onContactClicked);
    }

    @SuppressWarnings("unused")
    private void onContactClicked(View view) {
        // Starred contacts can't be selected.
        if (!contact.isStarred()) {
            listener.onContactSelected(contact);
        }
    }

    private void loadPhoto(Context context, ImageView photoImage) {
        // A null or empty URL skips Picasso and sets the default drawable directly. Otherwise the
        // same drawable shows while the photo loads and stays if the load fails.
        if (contact.getPhotoUrl() != null && !contact.getPhotoUrl().isEmpty()) {
            Picasso.with(context)
                    .load(contact.getPhotoUrl())
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_profile_blue))
                    .error(ContextCompat.getDrawable(context, R.drawable.ic_profile_blue))
                    .into(photoImage);
        } else {
            photoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_blue));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_photo_image) ImageView photoImage;
        @BindView(R.id.contact_name) TextView nameText;
        @BindView(R.id.contact_number) TextView numberText;
        @BindView(R.id.contact_layout) RelativeLayout contactLayout;
        @BindView(R.id.contact_star_image) ImageView starImage;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_lvi, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Called with the contact whose non-starred row was tapped.
     */
    public interface OnContactSelectedListener {
        void onContactSelected(Contact contact);
    }
}

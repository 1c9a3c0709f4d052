/*
 * Lists favorite items in a nested RecyclerView, using one fixed row layout for each FavoriteItem.
 * onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and bindItem, which fill
 * the row's texts and attach a click handler. openItem then chooses which screen to open from the
 * item's status. The items list is the shared state: setItems swaps it and redraws every row, and
 * getItemCount reads its size.
 */
package com.milalor.tigoshop.ui.lvi.profile.favorite;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.favorites.FavoritePlanActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;

import java.util.List;

public class ProfileFavoriteCardAdapter extends RecyclerView.Adapter<ProfileFavoriteCardAdapter.ViewHolder> {

    private List<FavoriteItem> items;

    protected ProfileFavoriteCardAdapter(List<FavoriteItem> items) {
        this.items = items;
    }

    /**
     * The method stores the caller's list reference rather than a copy. It then reports a full
     * data change, because no per-row difference is worked out.
     */
    protected void setItems(List<FavoriteItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ProfileFavoriteCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every row gets the same layout.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ProfileFavoriteCardAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_favorite_item_lvi, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        final FavoriteItem item = items.get(position);

        // A null or empty text makes its view INVISIBLE, which hides the view but keeps its space
        // in the row.
        setTextOrHide(holder.title, item.getTitle());
        setTextOrHide(holder.subTitle, item.getSubTitle());
        setTextOrHide(holder.linkText, item.getLinkText());

        // Each bind replaces the previous listener, so a recycled row opens the item it shows now.
        holder.itemLayout.setOnClickListener(view -> openItem(item, holder, view));

    }

    private static void openItem(FavoriteItem item, ViewHolder holder, View view) {
        // The status is matched ignoring case. For example, "Unavailable" opens the store with a
        // promo app link, "PENDING" does nothing, and any other value opens the plan screen for
        // item.getId().
        if(item.getStatus().equalsIgnoreCase("unavailable")){
            AnalyticsTracker.trackStoreOpen();
            Intent intent = new Intent(holder.itemView.getContext(), StoreActivity.class);

            AppLink link = new AppLink(AppLinkType.PROMO);
            intent.putExtra("APP_LINK_KEY", link);

            holder.itemView.getContext().startActivity(intent);
        }else if (!item.getStatus().equalsIgnoreCase("pending")){
            holder.itemView.getContext().startActivity(FavoritePlanActivity.createIntent(holder.itemView.getContext(), item.getId()));
        }
    }

    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else textView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ViewHolder is an inner, non-static class, so each holder keeps a reference to its adapter.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.profile_favorite_plan_layout)
        RelativeLayout itemLayout;

        @BindView(R.id.profile_item_title)
        TextView title;

        @BindView(R.id.profile_item_sub_title)
        TextView subTitle;

        @BindView(R.id.profile_link_text)
        TextView linkText;

        @BindView(R.id.profile_item_divider)
        View divider;

        @BindView(R.id.profile_item_icon)
        ImageView icon;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}

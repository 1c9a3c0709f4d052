/*
 * Shows one HomeBannerItem as a card. bind copies colors and texts from the item into the holder,
 * hides the description when it is empty, and takes the image either from a local drawable or from
 * a remote URL. A banner with an app link becomes clickable. A click first reports analytics, then
 * opens StoreActivity with the app link as an extra. The item is the only state and is read again
 * on every bind and click.
 */
package com.milalor.tigoshop.ui.lvi.homeBanner;

import android.content.Context;
import android.content.Intent;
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

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Lvi for showing Home Banners.
 */
public class HomeBannerCardLvi implements LviItem<HomeBannerCardLvi.ViewHolder> {

  private HomeBannerItem item;

  public HomeBannerCardLvi(HomeBannerItem item) {
    this.item = item;
  }

  @Override public int getViewType() {
    return 100;
  }

  @Override public void bind(ViewHolder holder, int position) {
    // The item's colors are passed as color values, not resource ids, because setBackgroundColor
    // and setTextColor take color ints.
    holder.homeBannerLayout.setBackgroundColor(item.getBackgroundColor());
    holder.titleText.setText(item.getTitle());
    holder.titleText.setTextColor(item.getTitleColor());

    if (StringUtils.isEmpty(item.getDescription())) {
      holder.descriptionText.setVisibility(View.GONE);
    } else {
      holder.descriptionText.setVisibility(View.VISIBLE);
      holder.descriptionText.setText(item.getDescription());
      // The description color is set only in this branch, so a hidden description keeps the color
      // an earlier bind gave it.
      holder.descriptionText.setTextColor(item.getDescriptionColor());
    }

    holder.buttonText.setText(item.getButtonText());
    holder.buttonText.setTextColor(item.getButtonTextColor());
    holder.buttonText.setBackgroundColor(item.getButtonBackgroundColor());

    Context context = holder.itemView.getContext();
    // With no URL, getImageRes must be a valid drawable id. With a URL, Picasso shows the promo
    // tab icon while loading and sets no separate error image.
    if (StringUtils.isEmpty(item.getImageUrl())) {
      holder.image.setImageDrawable(
          ContextCompat.getDrawable(context, item.getImageRes())
      );
    } else {
      Picasso.with(context).load(item.getImageUrl())
          .placeholder(R.drawable.ic_tab_promo)
          .into(holder.image);
    }

    // Banners without an app link get no click listener, and lose one an earlier bind set.
    if (item.getAppLink() != null) {
      holder.homeBannerLayout.setOnClickListener(view -> onBannerClicked(holder, view));
    } else {
      holder.homeBannerLayout.setOnClickListener(null);
      holder.homeBannerLayout.setClickable(false);
    }
  }

  private void onBannerClicked(ViewHolder holder, View view) {
    trackBannerClick();

    Intent intent = null;
    // RECHARGE, PROMO, DATA and VOICE all open StoreActivity. Any other type leaves intent null,
    // so the click only records analytics.
    switch (item.getAppLink().getType()) {
      case RECHARGE:
        intent = new Intent(App.getInstance(), StoreActivity.class);
        break;
      case PROMO:
      case DATA:
      case VOICE:
        intent = new Intent(App.getInstance(), StoreActivity.class);
        break;
    }

    if (intent != null) {
      intent.putExtra("APP_LINK_KEY", item.getAppLink());
      // The intent names its target through the application instance but is started from the row's
      // own context.
      holder.itemView.getContext().startActivity(intent);
    }
  }

  private void trackBannerClick() {
    // A null image URL or slot becomes an empty string before tracking. The title and position
    // pass through unchanged, and the list name is fixed as home_banner.
    String buttonOrImageUrl = (item.getImageUrl() != null) ? item.getImageUrl() : "";
    String slot = (item.getSlot() != null) ? item.getSlot() : "";

    AnalyticsTracker.trackBannerClick(slot, buttonOrImageUrl, item.getTitle(), "home_banner", item.getPosition());
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.home_banner_layout) RelativeLayout homeBannerLayout;
    @BindView(R.id.home_banner_title) TextView titleText;
    @BindView(R.id.home_banner_description) TextView descriptionText;
    @BindView(R.id.home_banner_button) TextView buttonText;
    @BindView(R.id.home_banner_image) ImageView image;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public static ViewHolder create(ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.home_banner_lvi, parent, false);
      return new ViewHolder(view);
    }
  }
}

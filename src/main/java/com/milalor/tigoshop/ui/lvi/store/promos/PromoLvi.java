/*
 * Renders one promotion as a list row. bind fills a reused PromoLvi.ViewHolder from the held
 * PromoItem: it picks a fallback icon, loads the image, styles the price, shows one tag or none,
 * sets the divider and installs a click handler that opens the purchase screen. Because holders
 * are recycled between rows, the icon, price and tag branches each reset the views another branch
 * may have changed. hideDivider takes effect only at the next bind. ViewHolder.create inflates the
 * row layout and binds its views.
 */
package com.milalor.tigoshop.ui.lvi.store.promos;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.squareup.picasso.Picasso;

public class PromoLvi implements LviItem<PromoLvi.ViewHolder> {

    /**
     * Only hideDivider changes this, and only to true. bind reads it, so a change shows on the
     * next bind.
     */
    private boolean dividerHidden = false;

    /**
     * The click listener reads this field when the click happens, not when the row is bound.
     */
    protected PromoItem promo;

    public PromoLvi(PromoItem promo) {
        this.promo = promo;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        holder.titleText.setText(promo.getTitle());
        holder.descriptionText.setText(promo.getDescription());

        // Favourite wins over subscription, which wins over the generic icon. For example, a promo
        // that is both favourite and subscription gets ic_favorites.
        int secondaryIcon;
        if(promo.isFavorite()){
            secondaryIcon = R.drawable.ic_favorites;
        }else if(promo.isSubscription()){
            secondaryIcon = R.drawable.ic_subscriptions;
        }else{
            secondaryIcon = R.drawable.ic_promo;
        }

        // A null or empty URL skips the network load, cancels one an earlier bind started, and
        // shows the fallback icon directly.
        if(promo.getImageUrl() == null || promo.getImageUrl().isEmpty()){
            Picasso.with(context).cancelRequest(holder.iconImage);
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, secondaryIcon));
        }else{
            // The same fallback drawable is the placeholder and the error image.
            Picasso.with(context)
                    .load(promo.getImageUrl())
                    .placeholder(ContextCompat.getDrawable(context, secondaryIcon))
                    .error(ContextCompat.getDrawable(context, secondaryIcon))
                    .into(holder.iconImage);
        }

        // An active subscription wins over favourite here and shows fixed text instead of the
        // price. Favourites get white text on dark purple, and all others get the light-blue
        // drawable background.
        if(promo.isActiveSubscription()){
            bindActiveSubscriptionPrice(holder, context);
        }else if(promo.isFavorite()){
            bindHighlightedPrice(holder, context, promo.getPrice());
        }else {
            bindPrice(holder, context, promo.getPrice());
        }

        // Only the SUBSCRIPTION tag sets text and colour. TIGO_MONEY shows the image instead, and
        // any other tag, including null, hides both views.
        if(promo.getTag() == PromoItem.PromoTag.SUBSCRIPTION){
            holder.tagText.setText(context.getString(R.string.product_subscription_tag));
            holder.tagText.setTextColor(ContextCompat.getColor(context, R.color.tigo_blue));
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagImage.setVisibility(View.GONE);
        }else if(promo.getTag() == PromoItem.PromoTag.TIGO_MONEY){
            holder.tagText.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.VISIBLE);
        }else{
            holder.tagText.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.GONE);
        }

        // The divider is set both ways on every bind, so a recycled holder from a row with a
        // hidden divider does not keep that state.
        holder.divider.setVisibility(dividerHidden ? View.GONE: View.VISIBLE);

        // Each bind replaces the previous listener, so a recycled holder never acts on the promo
        // it showed before.
        holder.promoItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking an active subscription does nothing: it opens no purchase screen and
                // sends no analytics event.
                if (!promo.isActiveSubscription()) {
                    holder.itemView.getContext().startActivity(PurchaseActivity.newIntent(holder.itemView.getContext(), new PurchaseRequest(promo)));

                    // The event is sent after the start request, and only in the branch where the
                    // purchase screen opens.
                    AnalyticsTracker.track(promo.getTrackingId(), promo.getImageUrl(), promo.getTitle(), "promo_list", promo.getTrackingSource());
                }
            }
        });
    }

    /**
     * The transparent colour clears any drawable background that bindPrice set on this holder
     * earlier.
     */
    private void bindActiveSubscriptionPrice(ViewHolder holder, Context context){
        holder.priceText.setText(context.getString(R.string.promo_active_subscription_price_text));
        holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.tigo_blue_darker));
        holder.priceText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * This method uses setBackground with a drawable, while the other two price styles use
     * setBackgroundColor. Each call replaces whatever background was there, which lets a holder
     * switch between styles.
     */
    private void bindPrice(ViewHolder holder, Context context, String price){
        holder.priceText.setText(price);
        holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.tigo_blue_darker));
        holder.priceText.setBackground(ContextCompat.getDrawable(context, R.drawable.button_light_blue));
    }

    private void bindHighlightedPrice(ViewHolder holder, Context context, String price){
        holder.priceText.setText(price);
        holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.priceText.setBackgroundColor(ContextCompat.getColor(context, R.color.purple_dark));
    }

    /**
     * The divider cannot be shown again, because nothing sets the flag back to false.
     */
    public void hideDivider() {
        dividerHidden = true;
    }

    public PromoItem getPromo() {
        return promo;
    }

    @Override
    public int getViewType() {
        // This value is the same for every PromoLvi and differs from the 201 that TopUpMethodLvi
        // returns.
        return 203;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.promo_item_layout)
        LinearLayout promoItemLayout;

        @BindView(R.id.promo_icon)
        ImageView iconImage;

        @BindView(R.id.promo_title)
        TextView titleText;

        @BindView(R.id.promo_description)
        TextView descriptionText;

        @BindView(R.id.promo_price)
        TextView priceText;

        @BindView(R.id.promo_tag_text)
        TextView tagText;

        @BindView(R.id.promo_tag_image)
        ImageView tagImage;

        @BindView(R.id.promo_item_divider)
        View divider;

        /**
         * The layout is inflated with attachToRoot false, because RecyclerView adds the row to the
         * parent itself.
         */
        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_lvi, parent, false);
            return new ViewHolder(view);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // The @BindView fields stay null until this call fills them from the row layout.
            ButterKnife.bind(this, itemView);
        }

    }

}

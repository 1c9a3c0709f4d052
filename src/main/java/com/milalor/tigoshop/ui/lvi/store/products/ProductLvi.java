/*
 * Renders one store product as a list row and turns a tap on it into a purchase. bind fills the
 * name, expiration and price, styles the price and tag by product type, and sets the divider and
 * the click handler. A click notifies an optional ProductClickListener, records an analytics
 * event, then opens PurchaseActivity with a PurchaseRequest for the product. hideDivider and
 * setListener change state that bind and the click read later, so they take effect on the next
 * bind or tap.
 */
package com.milalor.tigoshop.ui.lvi.store.products;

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
import com.milalor.tigoshop.util.DeviceInfo;

public class ProductLvi implements LviItem<ProductLvi.ViewHolder> {

    /**
     * Set only by hideDivider and read in bind, so calling hideDivider after binding shows no
     * change until the row is bound again.
     */
    private boolean dividerHidden = false;
    private Product product;
    /**
     * Optional; when null, handleClick skips the callback.
     */
    private ProductClickListener listener;

    public ProductLvi(Product product) {
        this.product = product;
    }

    @Override
    public void bind(final ViewHolder holder, final int position) {
        holder.nameText.setText(product.getName());
        holder.expirationText.setText(product.getExpiration());
        holder.priceText.setText(product.getPrice());

        // Only LEND gets white text on a pink background; every other type, including SUBSCRIPTION
        // and TIGO_MONEY, gets the dark blue style.
        if (product.getType() == Product.ProductType.LEND) {
            holder.priceText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.priceText.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.button_light_pink));
        } else {
            holder.priceText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.tigo_blue_darker));
            holder.priceText.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.button_light_blue));
        }

        // Each branch sets the visibility of both tag views because a recycled holder keeps the
        // previous product's state; for example, a LEND row reused for a type with no tag has its
        // pink tag hidden by the final else.
        if (product.getType() == Product.ProductType.SUBSCRIPTION) {
            holder.tagText.setText(holder.itemView.getContext().getString(R.string.product_subscription_tag));
            holder.tagText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.tigo_blue));
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagImage.setVisibility(View.GONE);
        } else if (product.getType() == Product.ProductType.TIGO_MONEY) {
            holder.tagText.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.VISIBLE);
        } else if (product.getType() == Product.ProductType.LEND) {
            holder.tagText.setText(holder.itemView.getContext().getString(R.string.product_lend_tag));
            holder.tagText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.rosy_pink));
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagImage.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.GONE);
        }

        holder.divider.setVisibility(dividerHidden ? View.GONE : View.VISIBLE);
        // The lambda captures the position passed to bind, so tracking reports that value even if
        // the row has since moved without being rebound.
        holder.productItemLayout.setOnClickListener(view -> handleClick(position, holder, view));
    }

    private void handleClick(int position, ViewHolder holder, View view) {
        // The listener runs before tracking and navigation, so it sees the tap first.
        if (listener != null) {
            listener.onProductLviClicked();
        }
        trackView(position);
        holder.itemView.getContext().startActivity(PurchaseActivity.newIntent(holder.itemView.getContext(),
                new PurchaseRequest(product)));
    }

    public void hideDivider() {
        dividerHidden = true;
    }

    public Product getProduct() {
        return product;
    }

    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }

    private void trackView(int position) {
        // Banner products report a banner selection with fixed placement values. Other products
        // report a product selection with the price, the device description and the list position.
        if(product.getBannerId() != null) {
            AnalyticsTracker.trackBannerSelected(product.getBannerId(), "", product.getBannerName(),
                    "products_banner", product.getBannerPosition());
        } else {
            AnalyticsTracker.trackProductSelected(product.getId(),
                    product.getCategory(),
                    product.getName(),
                    product.getBrand(),
                    product.getPriceValue(),
                    DeviceInfo.getDescription(),
                    position,
                    true);
        }
    }

    @Override
    public int getViewType() {
        return 202;
    }

    /**
     * Lets a host react to a tap, while the purchase navigation still always follows.
     */
    public interface ProductClickListener {
        void onProductLviClicked();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.product_item_layout)
        LinearLayout productItemLayout;

        @BindView(R.id.product_name)
        TextView nameText;

        @BindView(R.id.product_expiration)
        TextView expirationText;

        @BindView(R.id.product_price)
        TextView priceText;

        @BindView(R.id.product_tag_text)
        TextView tagText;

        @BindView(R.id.product_tag_image)
        ImageView tagImage;

        @BindView(R.id.product_item_divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_lvi, parent, false);
            return new ViewHolder(view);
        }
    }
}

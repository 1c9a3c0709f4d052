/*
 * Shows one ProductResource as a row with an icon and a description. The constructor stores the
 * resource, and ViewHolder.create inflates the row layout without attaching it. ButterKnife fills
 * the two view fields in the ViewHolder constructor, and each bind copies the resource's text and
 * icon into them.
 */
package com.milalor.tigoshop.ui.lvi.store.products;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;

public class ProductResourceLvi implements LviItem<ProductResourceLvi.ViewHolder> {

    private ProductResource resource;

    public ProductResourceLvi(ProductResource resource) {
        this.resource = resource;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        holder.descriptionText.setText(resource.getDescription());
        // getIconRes is used as a drawable resource id and is resolved on every bind through the
        // row's own context; an id that names no drawable fails here.
        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), resource.getIconRes()));
    }

    @Override
    public int getViewType() {
        return 204;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.resource_description)
        TextView descriptionText;

        @BindView(R.id.resource_icon)
        ImageView iconImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_resource_lvi, parent, false);
            return new ViewHolder(view);
        }
    }
}

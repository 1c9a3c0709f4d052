/*
 * Wires the seven views of a product row into a ProductLvi.ViewHolder and later releases them. The
 * constructor resolves each field from the source view by id, and unbind nulls every field so the
 * holder no longer references the views; unbind works once per instance.
 */
package com.milalor.tigoshop.ui.lvi.store.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ProductLvi$ViewHolder_ViewBinding implements Unbinder {
  private ProductLvi.ViewHolder target;

  public ProductLvi$ViewHolder_ViewBinding(ProductLvi.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails immediately if the id is missing or the view has another type, and the
    // error names the field.
    target.productItemLayout = Utils.findRequiredViewAsType(source, R.id.product_item_layout, "field 'productItemLayout'", LinearLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'nameText'", TextView.class);
    target.expirationText = Utils.findRequiredViewAsType(source, R.id.product_expiration, "field 'expirationText'", TextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'priceText'", TextView.class);
    target.tagText = Utils.findRequiredViewAsType(source, R.id.product_tag_text, "field 'tagText'", TextView.class);
    target.tagImage = Utils.findRequiredViewAsType(source, R.id.product_tag_image, "field 'tagImage'", ImageView.class);
    // divider is a plain View, so no type check is made for it.
    target.divider = Utils.findRequiredView(source, R.id.product_item_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    ProductLvi.ViewHolder target = this.target;
    // Nulling target first makes any repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productItemLayout = null;
    target.nameText = null;
    target.expirationText = null;
    target.priceText = null;
    target.tagText = null;
    target.tagImage = null;
    target.divider = null;
  }
}

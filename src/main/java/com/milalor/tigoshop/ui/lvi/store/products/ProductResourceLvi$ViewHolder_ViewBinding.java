/*
 * Binds the description TextView and the icon ImageView of a ProductResourceLvi.ViewHolder by id,
 * and nulls both on unbind.
 */
package com.milalor.tigoshop.ui.lvi.store.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ProductResourceLvi$ViewHolder_ViewBinding implements Unbinder {
  private ProductResourceLvi.ViewHolder target;

  public ProductResourceLvi$ViewHolder_ViewBinding(ProductResourceLvi.ViewHolder target,
      View source) {
    this.target = target;

    // Lookups fail at construction if an id is missing or the view has the wrong type.
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.resource_description, "field 'descriptionText'", TextView.class);
    target.iconImage = Utils.findRequiredViewAsType(source, R.id.resource_icon, "field 'iconImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProductResourceLvi.ViewHolder target = this.target;
    // Unbinding twice throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionText = null;
    target.iconImage = null;
  }
}

/*
 * Connects each view field of a PromoLvi.ViewHolder to its view in the promo row layout, and
 * clears those fields again on unbind. The constructor looks up every view by resource id under
 * the given source view. unbind can succeed only once, because the first call drops the stored
 * target.
 */
package com.milalor.tigoshop.ui.lvi.store.promos;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class PromoLvi$ViewHolder_ViewBinding implements Unbinder {
  private PromoLvi.ViewHolder target;

  public PromoLvi$ViewHolder_ViewBinding(PromoLvi.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, and its
    // message quotes the field text given here, so the layout must contain every id below.
    target.promoItemLayout = Utils.findRequiredViewAsType(source, R.id.promo_item_layout, "field 'promoItemLayout'", LinearLayout.class);
    target.iconImage = Utils.findRequiredViewAsType(source, R.id.promo_icon, "field 'iconImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.promo_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.promo_description, "field 'descriptionText'", TextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.promo_price, "field 'priceText'", TextView.class);
    target.tagText = Utils.findRequiredViewAsType(source, R.id.promo_tag_text, "field 'tagText'", TextView.class);
    target.tagImage = Utils.findRequiredViewAsType(source, R.id.promo_tag_image, "field 'tagImage'", ImageView.class);
    // The divider is fetched as a plain View, so there is no type check on it, only a check that
    // it exists.
    target.divider = Utils.findRequiredView(source, R.id.promo_item_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    PromoLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, so a second unbind throws instead of
    // clearing again.
    this.target = null;

    target.promoItemLayout = null;
    target.iconImage = null;
    target.titleText = null;
    target.descriptionText = null;
    target.priceText = null;
    target.tagText = null;
    target.tagImage = null;
    target.divider = null;
  }
}

/*
 * Binds and releases the five views of a home banner holder, including the RelativeLayout root
 * that takes banner clicks. The constructor finds each view by id in the inflated banner and
 * stores it in the holder. unbind nulls all five fields and can run only once: it clears target
 * first, so a later call finds it null and throws IllegalStateException.
 */
package com.milalor.tigoshop.ui.lvi.homeBanner;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class HomeBannerCardLvi$ViewHolder_ViewBinding implements Unbinder {
  private HomeBannerCardLvi.ViewHolder target;

  public HomeBannerCardLvi$ViewHolder_ViewBinding(HomeBannerCardLvi.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another class throws at construction,
    // with the field named in the message.
    target.homeBannerLayout = Utils.findRequiredViewAsType(source, R.id.home_banner_layout, "field 'homeBannerLayout'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.home_banner_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.home_banner_description, "field 'descriptionText'", TextView.class);
    target.buttonText = Utils.findRequiredViewAsType(source, R.id.home_banner_button, "field 'buttonText'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.home_banner_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeBannerCardLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeBannerLayout = null;
    target.titleText = null;
    target.descriptionText = null;
    target.buttonText = null;
    target.image = null;
  }
}

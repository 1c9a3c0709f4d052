/*
 * Connects a ProfileFavoriteCardAdapter.ViewHolder to the six views of a favorite row: the
 * constructor fills the holder's fields by looking up ids in source, and unbind clears them again.
 * Each lookup fails with the quoted field name if its id is absent. All lookups except divider
 * also check the view's class.
 */
package com.milalor.tigoshop.ui.lvi.profile.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ProfileFavoriteCardAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileFavoriteCardAdapter.ViewHolder target;

  public ProfileFavoriteCardAdapter$ViewHolder_ViewBinding(ProfileFavoriteCardAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.profile_favorite_plan_layout, "field 'itemLayout'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.profile_item_title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.profile_item_sub_title, "field 'subTitle'", TextView.class);
    target.linkText = Utils.findRequiredViewAsType(source, R.id.profile_link_text, "field 'linkText'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.profile_item_divider, "field 'divider'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.profile_item_icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileFavoriteCardAdapter.ViewHolder target = this.target;
    // Because target is cleared before the fields, any second unbind throws here instead of
    // nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemLayout = null;
    target.title = null;
    target.subTitle = null;
    target.linkText = null;
    target.divider = null;
    target.icon = null;
  }
}

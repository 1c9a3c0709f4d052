/*
 * Connects a ProfileFavoriteCardLvi.ViewHolder to the card's views: the loading shimmer, the
 * nested list, the heading, the error text and the empty-state block. The constructor looks each
 * one up by id in source. unbind nulls them, so the holder stops referring to that view tree.
 */
package com.milalor.tigoshop.ui.lvi.profile.favorite;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;

public class ProfileFavoriteCardLvi$ViewHolder_ViewBinding implements Unbinder {
  private ProfileFavoriteCardLvi.ViewHolder target;

  public ProfileFavoriteCardLvi$ViewHolder_ViewBinding(ProfileFavoriteCardLvi.ViewHolder target,
      View source) {
    this.target = target;

    // loadingLayout must be a ShimmerFrameLayout and mRecyclerView must be a RecyclerView. A
    // missing id or a view of another class fails at once, and the message names the field.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.balance_card_loading_layout, "field 'loadingLayout'", ShimmerFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.profile_card_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.profile_card_heading, "field 'headerText'", TextView.class);
    target.profileCardErrorText = Utils.findRequiredViewAsType(source, R.id.profile_card_error_text, "field 'profileCardErrorText'", TextView.class);
    // emptyLayout is taken as a plain View, so only its presence is checked.
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
    target.emptySubTitle = Utils.findRequiredViewAsType(source, R.id.empty_sub_section, "field 'emptySubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFavoriteCardLvi.ViewHolder target = this.target;
    // A second call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingLayout = null;
    target.mRecyclerView = null;
    target.headerText = null;
    target.profileCardErrorText = null;
    target.emptyLayout = null;
    target.emptyTitle = null;
    target.emptySubTitle = null;
  }
}

/*
 * Binds and releases the four views of a favorite-number row holder. The constructor looks each
 * view up by id in the inflated row and assigns it to the holder's fields, and unbind clears those
 * fields.
 */
package com.milalor.tigoshop.ui.lvi.favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class FavoriteNumberLvi$ViewHolder_ViewBinding implements Unbinder {
  private FavoriteNumberLvi.ViewHolder target;

  public FavoriteNumberLvi$ViewHolder_ViewBinding(FavoriteNumberLvi.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another class throws while the holder
    // is being built, and the message names the field.
    target.iconImage = Utils.findRequiredViewAsType(source, R.id.favorite_number_icon, "field 'iconImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.favorite_number_name, "field 'nameText'", TextView.class);
    target.msisdnText = Utils.findRequiredViewAsType(source, R.id.favorite_number_msisdn, "field 'msisdnText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.favorite_number_status, "field 'statusText'", TextView.class);
  }

  @Override
  public void unbind() {
    FavoriteNumberLvi.ViewHolder target = this.target;
    // The first call nulls target before clearing the fields, so any second unbind call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImage = null;
    target.nameText = null;
    target.msisdnText = null;
    target.statusText = null;
  }
}

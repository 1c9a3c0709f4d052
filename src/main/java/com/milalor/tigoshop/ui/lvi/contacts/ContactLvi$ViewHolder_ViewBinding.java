/*
 * Binds the clickable layout, photo, name, number and star views of a ContactLvi.ViewHolder by
 * resource id. unbind sets all five back to null once and throws on a second call.
 */
package com.milalor.tigoshop.ui.lvi.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ContactLvi$ViewHolder_ViewBinding implements Unbinder {
  private ContactLvi.ViewHolder target;

  public ContactLvi$ViewHolder_ViewBinding(ContactLvi.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming its field, when the id is missing under source or the view has
    // another type, so the inflated layout must contain all five views.
    target.contactLayout = Utils.findRequiredViewAsType(source, R.id.contact_layout, "field 'contactLayout'", RelativeLayout.class);
    target.photoImage = Utils.findRequiredViewAsType(source, R.id.contact_photo_image, "field 'photoImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'nameText'", TextView.class);
    target.numberText = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'numberText'", TextView.class);
    target.starImage = Utils.findRequiredViewAsType(source, R.id.contact_star_image, "field 'starImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContactLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactLayout = null;
    target.photoImage = null;
    target.nameText = null;
    target.numberText = null;
    target.starImage = null;
  }
}

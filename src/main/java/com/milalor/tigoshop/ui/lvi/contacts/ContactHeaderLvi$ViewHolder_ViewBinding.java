/*
 * Binds the single heading TextView of a ContactHeaderLvi.ViewHolder by resource id. unbind clears
 * it again and throws if the bindings were already cleared.
 */
package com.milalor.tigoshop.ui.lvi.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ContactHeaderLvi$ViewHolder_ViewBinding implements Unbinder {
  private ContactHeaderLvi.ViewHolder target;

  public ContactHeaderLvi$ViewHolder_ViewBinding(ContactHeaderLvi.ViewHolder target,
      View source) {
    this.target = target;

    // Throws, naming headingView, if contact_heading is absent or is not a TextView.
    target.headingView = Utils.findRequiredViewAsType(source, R.id.contact_heading, "field 'headingView'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactHeaderLvi.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headingView = null;
  }
}

/*
 * Binds the four view fields of UpdateAppActivity by id from a source view and clears them on
 * unbind. The constructor looks up each id with findRequiredViewAsType, which fails with the
 * quoted field description if a view is missing or has the wrong type. unbind nulls every field
 * and the stored target.
 */
package com.milalor.tigoshop.ui.updateApp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class UpdateAppActivity_ViewBinding implements Unbinder {
  private UpdateAppActivity target;

  public UpdateAppActivity_ViewBinding(UpdateAppActivity target, View source) {
    this.target = target;

    target.mCancelImage = Utils.findRequiredViewAsType(source, R.id.cancel_update_image, "field 'mCancelImage'", ImageView.class);
    target.mUpdateButton = Utils.findRequiredViewAsType(source, R.id.update_Button, "field 'mUpdateButton'", TextView.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_Button, "field 'mCancelButton'", TextView.class);
    target.mUpdateAppDescText = Utils.findRequiredViewAsType(source, R.id.update_app_desc, "field 'mUpdateAppDescText'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdateAppActivity target = this.target;
    // Because target is nulled just below, a second unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelImage = null;
    target.mUpdateButton = null;
    target.mCancelButton = null;
    target.mUpdateAppDescText = null;
  }
}

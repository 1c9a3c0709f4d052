/*
 * Looks up the title and value TextViews of an app-info row by resource id and stores them in the
 * holder's fields. unbind nulls those same two fields.
 */
package com.milalor.tigoshop.ui.lvi.appinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class AppInfoLvi$ViewHolder_ViewBinding implements Unbinder {
  private AppInfoLvi.ViewHolder target;

  public AppInfoLvi$ViewHolder_ViewBinding(AppInfoLvi.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.app_info_title, "field 'title'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.app_info_value, "field 'value'", TextView.class);
  }

  @Override
  public void unbind() {
    AppInfoLvi.ViewHolder target = this.target;
    // The target is nulled on the first unbind, so a second call throws; callers must unbind
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.value = null;
  }
}

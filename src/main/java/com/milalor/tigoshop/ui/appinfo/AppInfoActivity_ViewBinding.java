/*
 * Connects AppInfoActivity's recyclerView field and back-icon click to views in the given source
 * view; unbind undoes both and can run only once.
 */
package com.milalor.tigoshop.ui.appinfo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class AppInfoActivity_ViewBinding implements Unbinder {
  private AppInfoActivity target;

  private View backIconView;

  public AppInfoActivity_ViewBinding(final AppInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted text names the member in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.app_info_recycle_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackButtonClick'");
    backIconView = view;
    // The debouncing listener drops a repeat tap that arrives before the first one has been
    // handled, so a double tap does not go back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onToolBarBackButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    AppInfoActivity target = this.target;
    // A second unbind is rejected instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

/*
 * Binds the maintenance layout field of MaintenanceActivity and routes taps on the retry text to
 * its checkMaintenanceModeStatus. unbind clears the field, the stored target and the click
 * listener.
 */
package com.milalor.tigoshop.ui.maintenance;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class MaintenanceActivity_ViewBinding implements Unbinder {
  private MaintenanceActivity target;

  private View retryTextView;

  public MaintenanceActivity_ViewBinding(final MaintenanceActivity target, View source) {
    this.target = target;

    View view;
    target.mMaintenanceLayout = Utils.findRequiredViewAsType(source, R.id.maintenance_view, "field 'mMaintenanceLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.maintenance_retry_text, "method 'checkMaintenanceModeStatus'");
    retryTextView = view;
    // DebouncingOnClickListener ignores repeat taps until it re-enables itself after handling one,
    // so a quick double tap triggers a single status check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.checkMaintenanceModeStatus();
      }
    });
  }

  @Override
  public void unbind() {
    MaintenanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMaintenanceLayout = null;

    // The view is kept in a field so that its listener can be removed here; otherwise the listener
    // would still reference the activity.
    retryTextView.setOnClickListener(null);
    retryTextView = null;
  }
}

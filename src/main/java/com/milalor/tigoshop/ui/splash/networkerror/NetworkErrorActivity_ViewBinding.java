/*
 * Wires NetworkErrorActivity's view fields and click handlers to a source view, and undoes the
 * wiring in unbind. The constructor looks up each required id and fails if a view is missing or
 * has the wrong type. It keeps the three clickable views so unbind can detach their listeners.
 * unbind nulls every field and listener and may run only once.
 */
package com.milalor.tigoshop.ui.splash.networkerror;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class NetworkErrorActivity_ViewBinding implements Unbinder {
  private NetworkErrorActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View subDescription1View;

  private View subDescription2View;

  private View retryButtonView;

  public NetworkErrorActivity_ViewBinding(final NetworkErrorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not a TextView. The
    // quoted text names the field in that error.
    target.description = Utils.findRequiredViewAsType(source, R.id.error_description1, "field 'description'", TextView.class);
    // This view serves both as a field and as a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.error_description2, "field 'subDescription1' and method 'displayAlertToCheckConfig'");
    target.subDescription1 = Utils.castView(view, R.id.error_description2, "field 'subDescription1'", TextView.class);
    subDescription1View = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.displayAlertToCheckConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.error_description3, "field 'subDescription2' and method 'displayAlertToFirstTimeUser'");
    target.subDescription2 = Utils.castView(view, R.id.error_description3, "field 'subDescription2'", TextView.class);
    subDescription2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.displayAlertToFirstTimeUser();
      }
    });
    target.heading = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'heading'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_pbar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.network_error_next_text, "field 'retryButton' and method 'retryButtonClicked'");
    target.retryButton = Utils.castView(view, R.id.network_error_next_text, "field 'retryButton'", TextView.class);
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retryButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NetworkErrorActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.subDescription1 = null;
    target.subDescription2 = null;
    target.heading = null;
    target.progressBar = null;
    target.retryButton = null;

    // Clearing the listeners drops the anonymous classes' references to the activity captured in
    // the constructor.
    subDescription1View.setOnClickListener(null);
    subDescription1View = null;
    subDescription2View.setOnClickListener(null);
    subDescription2View = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}

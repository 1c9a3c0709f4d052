/*
 * Wires AppSettingsActivity's radio group field and the back-icon and apply-button clicks to views
 * in the source view. The constructor does the lookups and attaches the listeners; unbind clears
 * them and may run only once.
 */
package com.milalor.tigoshop.ui.appsettings;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class AppSettingsActivity_ViewBinding implements Unbinder {
  private AppSettingsActivity target;

  private View backIconView;

  private View applyButtonView;

  public AppSettingsActivity_ViewBinding(final AppSettingsActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the radio group id is missing or not a RadioGroup; the quoted text labels the
    // member in that error.
    target.radioButtonGrp = Utils.findRequiredViewAsType(source, R.id.radio_group_api, "field 'radioButtonGrp'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackButtonClick'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onToolBarBackButtonClick();
      }
    });
    // The same view variable is reused, so the apply button is kept in its own field for unbind to
    // reach later.
    view = Utils.findRequiredView(source, R.id.button_apply, "method 'onApplyChangesButtonClicked'");
    applyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onApplyChangesButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so its bound fields can still
    // be nulled afterwards.
    AppSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButtonGrp = null;

    // Clearing the listeners drops the anonymous listeners, which hold a reference to the
    // activity, so the views no longer keep it reachable.
    backIconView.setOnClickListener(null);
    backIconView = null;
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
  }
}

/*
 * Binds HiddenOptionActivity's list view into its mListView field and routes clicks on the back
 * icon to onToolBarBackButtonClick; unbind clears both and throws if it is called again.
 */
package com.milalor.tigoshop.ui.hiddenoptions;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class HiddenOptionActivity_ViewBinding implements Unbinder {

  private HiddenOptionActivity target;

  private View backIcon;

  public HiddenOptionActivity_ViewBinding(final HiddenOptionActivity target, View source) {
    this.target = target;

    // Fails at bind time if the id is missing or the view is not a ListView, and writes directly
    // into the field, which therefore cannot be private.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.hidden_options_recycle_view, "field 'mListView'", ListView.class);
    backIcon = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackButtonClick'");
    backIcon.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onToolBarBackButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    HiddenOptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field means the activity no longer holds the list view after unbinding.
    target.mListView = null;

    backIcon.setOnClickListener(null);
    backIcon = null;
  }
}

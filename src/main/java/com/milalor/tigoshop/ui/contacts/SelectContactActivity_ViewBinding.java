/*
 * Connects SelectContactActivity's annotated fields and click handlers to the views of a layout.
 * The constructor finds each view by id in source, with the Utils helpers failing on a missing or
 * mistyped view. It sets debounced click listeners that call selectNewNumber and
 * onToolBarBackPressed. unbind reverses this by nulling the fields and removing both listeners.
 */
package com.milalor.tigoshop.ui.contacts;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class SelectContactActivity_ViewBinding implements Unbinder {
  private SelectContactActivity target;

  /**
   * Kept so unbind can remove the listener set on this view.
   */
  private View newNumberLayoutView;

  private View backIconView;

  public SelectContactActivity_ViewBinding(final SelectContactActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup names the field it fills, so a failure says which binding broke.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.select_contact_swipe_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_field, "field 'searchEditText'", EditText.class);
    target.contactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_recyclerView, "field 'contactsRecyclerView'", RecyclerView.class);
    target.noSearchMatchLayout = Utils.findRequiredViewAsType(source, R.id.no_search_match_layout, "field 'noSearchMatchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.new_number_layout, "field 'newNumberLayout' and method 'selectNewNumber'");
    target.newNumberLayout = Utils.castView(view, R.id.new_number_layout, "field 'newNumberLayout'", RelativeLayout.class);
    newNumberLayoutView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so the handler is not run twice in a
    // row by one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectNewNumber();
      }
    });
    target.newNumberText = Utils.findRequiredViewAsType(source, R.id.new_number_text, "field 'newNumberText'", TextView.class);
    target.selectNumberPlusText = Utils.findRequiredViewAsType(source, R.id.select_number_plus_text, "field 'selectNumberPlusText'", TextView.class);
    // The back icon gets only a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToolBarBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SelectContactActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.searchEditText = null;
    target.contactsRecyclerView = null;
    target.noSearchMatchLayout = null;
    target.newNumberLayout = null;
    target.newNumberText = null;
    target.selectNumberPlusText = null;

    newNumberLayoutView.setOnClickListener(null);
    newNumberLayoutView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

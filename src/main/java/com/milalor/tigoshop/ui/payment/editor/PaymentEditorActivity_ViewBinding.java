/*
 * Connects PaymentEditorActivity's toolbar title and list fields to their views by id, and sends
 * back-icon clicks to onToolBarBackPressed through a debouncing listener. unbind clears those
 * fields and the click listener.
 */
package com.milalor.tigoshop.ui.payment.editor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class PaymentEditorActivity_ViewBinding implements Unbinder {
  private PaymentEditorActivity target;

  private View backIconView;

  public PaymentEditorActivity_ViewBinding(final PaymentEditorActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.payment_editor_toolbar, "field 'mToolbarTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
    // Kept so unbind can remove the click listener.
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onToolBarBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentEditorActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.mListView = null;

    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

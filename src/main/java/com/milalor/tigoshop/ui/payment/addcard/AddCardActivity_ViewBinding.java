/*
 * Connects AddCardActivity to its layout. The constructor looks up the required card view and back
 * icon in the given root and stores the card view in the activity's field. A debouncing listener
 * makes back icon clicks call onToolBarBackPressed. unbind undoes all of this once and throws on
 * any later call.
 */
package com.milalor.tigoshop.ui.payment.addcard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigo.payment.ui.addCard.AddCardView;
import com.milalor.tigoshop.co.R;

public class AddCardActivity_ViewBinding implements Unbinder {
  private AddCardActivity target;

  private View backIconView;

  public AddCardActivity_ViewBinding(final AddCardActivity target, View source) {
    this.target = target;

    View view;
    target.addCardView = Utils.findRequiredViewAsType(source, R.id.add_card_view, "field 'addCardView'", AddCardView.class);
    view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'onToolBarBackPressed'");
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
    AddCardActivity target = this.target;
    // A null target marks the binding as already cleared, so a second unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addCardView = null;

    // Removing the listener drops the click path back into the cleared activity.
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}

/*
 * Wires the five views of a credit-card top-up row into a TopUpWithCreditCardLvi.ViewHolder and
 * later clears them. The constructor looks up each view by id in the source view and assigns it to
 * the matching holder field. unbind nulls those fields and the stored target, so it may run only
 * once per binding.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class TopUpWithCreditCardLvi$ViewHolder_ViewBinding implements Unbinder {
  private TopUpWithCreditCardLvi.ViewHolder target;

  public TopUpWithCreditCardLvi$ViewHolder_ViewBinding(TopUpWithCreditCardLvi.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required. A missing id, or a view of another class, makes Butter Knife's
    // Utils throw with the given field description instead of leaving the field null.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.top_up_amount_list, "field 'mRecyclerView'", RecyclerView.class);
    target.phoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.top_up_phone_number_input, "field 'phoneNumberEditText'", EditText.class);
    target.phoneNumberClear = Utils.findRequiredView(source, R.id.top_up_phone_number_clear, "field 'phoneNumberClear'");
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.top_up_continue, "field 'continueButton'", TextView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
  }

  @Override
  public void unbind() {
    TopUpWithCreditCardLvi.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.phoneNumberEditText = null;
    target.phoneNumberClear = null;
    target.continueButton = null;
    target.errorText = null;
  }
}

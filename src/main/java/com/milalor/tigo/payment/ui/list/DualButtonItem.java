/*
 * A list row with two text buttons, each sending its click to a matching method of the
 * ButtonListener.
 */
package com.milalor.tigo.payment.ui.list;

import android.view.View;
import android.widget.TextView;

import com.milalor.tigo.payment.R;

/**
 * A row of two buttons side by side.
 */
public class DualButtonItem implements ListItem {

    private final String firstText;
    private final String secondText;
    private final ButtonListener listener;

    public DualButtonItem(String firstText, String secondText, ButtonListener listener) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.payment_dual_button_item;
    }

    @Override
    public void bind(View view) {
        TextView first = view.findViewById(R.id.dual_button_first);
        TextView second = view.findViewById(R.id.dual_button_second);
        first.setText(firstText);
        second.setText(secondText);
        // The listener is called without a null check, so a click throws if the row was built with
        // a null listener.
        first.setOnClickListener(v -> listener.onFirstButtonClick());
        second.setOnClickListener(v -> listener.onSecondButtonClick());
    }

    public interface ButtonListener {

        void onFirstButtonClick();

        void onSecondButtonClick();
    }
}

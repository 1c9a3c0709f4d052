/*
 * Draws one row of the payment confirmation list from a ConfirmationViewModel, chosen by index.
 * The index also selects which listener method a tap calls. Detail text is built with lines, so
 * missing values leave no blank lines.
 */
package com.milalor.tigo.payment.ui.list.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.confirmation.PaymentConfirmationView;
import com.milalor.tigo.payment.ui.confirmation.model.ConfirmationViewModel;
import com.milalor.tigo.payment.ui.list.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the payment confirmation: 0 the card, 1 the top-up, 2 the invoice details. A tap goes
 * to the listener's matching item click.
 */
public class ConfirmationItem implements ListItem {

    private final ConfirmationViewModel model;
    private final int index;
    private final PaymentConfirmationView.PaymentConfirmationListener listener;

    public ConfirmationItem(ConfirmationViewModel model, int index,
                            PaymentConfirmationView.PaymentConfirmationListener listener) {
        this.model = model;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.payment_confirmation_item;
    }

    @Override
    public void bind(View view) {
        TextView title = view.findViewById(R.id.confirmation_item_title);
        TextView detail = view.findViewById(R.id.confirmation_item_detail);
        // Any index other than 0 or 1 draws the invoice row and, in onClick, calls
        // onThirdItemClick.
        switch (index) {
            case 0:
                SelectedCard card = model.getSelectedCard();
                // With no card type the title is just "**** " and the last four; otherwise the
                // friendly name and a space come first.
                title.setText((card == null ? "" : card.friendlyName + " ") + "**** " + model.getCardNumber());
                // For a saved card the name is empty, so only the email line is shown.
                detail.setText(lines(model.getCardName(), model.getEmail()));
                break;
            case 1:
                title.setText(model.getAmount());
                detail.setText(model.getPhoneNumber());
                break;
            default:
                title.setText(model.getTitle());
                detail.setText(lines(model.getAdditionalName(), model.getNationalId(), model.getAdditionalPhone()));
                break;
        }
        // A new listener is set on every bind, so a recycled view always acts for this item.
        view.setOnClickListener(v -> onClick());
    }

    private void onClick() {
        // With no listener, a tap does nothing.
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onFirstItemClick();
        } else if (index == 1) {
            listener.onSecondItemClick();
        } else {
            listener.onThirdItemClick();
        }
    }

    /** The given texts that are not empty, one a line. */
    private static String lines(String... texts) {
        // Null and empty strings are both dropped. For example, "A", "", null, "B" gives "A\nB",
        // and all-empty input gives an empty string.
        List<String> shown = new ArrayList<>();
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                shown.add(text);
            }
        }
        return TextUtils.join("\n", shown);
    }
}

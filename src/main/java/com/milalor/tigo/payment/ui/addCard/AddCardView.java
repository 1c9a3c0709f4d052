/*
 * Collects a payment card entry from a CardDetailsEditView, a checkbox that reveals an
 * AdditionalCardDetailsEditView for invoice data, and continue and cancel buttons. Events leave
 * the view through one AddCardCallback. Continue validates the sections and hands onSubmit a
 * CardEntry built from the views, cancel calls onCancel, and the card number delegate forwards
 * card type and text changes. The checkbox state at click time decides whether the additional
 * section is validated and included. With no callback set, events are dropped, but continue still
 * runs validation.
 */
package com.milalor.tigo.payment.ui.addCard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cardentry.library.event.CardFieldEvent;
import com.cardentry.library.delegate.CreditCardFieldDelegate;
import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.util.ViewUtils;
import com.milalor.tigo.payment.ui.addCard.model.AdditionalCardDetails;
import com.milalor.tigo.payment.ui.addCard.model.CardEntry;
import com.milalor.tigo.payment.ui.addCard.model.FieldConfig;

/**
 * Add card view for credit card details
 */
public class AddCardView extends LinearLayout {

    protected CardDetailsEditView cardDetailsView;
    protected CheckBox additionalInfoCheckbox;
    protected AdditionalCardDetailsEditView additionalDetailsView;
    /**
     * Receives every outward event; it may stay null, and each use checks for that.
     */
    protected AddCardCallback callback;

    private TextView confirmButton;
    private TextView cancelButton;

    public AddCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.add_card_view_layout, this);

        cardDetailsView = (CardDetailsEditView) findViewById(R.id.payment_card_detail_edit_view);
        additionalInfoCheckbox = (CheckBox) findViewById(R.id.payment_more_item_selection);
        additionalDetailsView = (AdditionalCardDetailsEditView) findViewById(R.id.payment_card_additional_detail_edit_view);
        confirmButton = (TextView) findViewById(R.id.confirm);
        cancelButton = (TextView) findViewById(R.id.cancel);

        confirmButton.setText(context.getString(R.string.lib_common_continue_caps));

        additionalInfoCheckbox.setText(context.getString(R.string.addition_info_selection));
        // Starts unchecked, so buildCard leaves out the additional details until the user ticks
        // the box.
        additionalInfoCheckbox.setChecked(false);
        additionalInfoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    additionalDetailsView.setVisibility(View.VISIBLE);
                    // Moving focus onto the checkbox takes it away from any text field, which runs
                    // that field's focus-loss validation if it is a JuvoEditTextLayout; the
                    // keyboard is then hidden.
                    compoundButton.requestFocus();
                    ViewUtils.hideKeyboard(compoundButton);
                } else {
                    additionalDetailsView.setVisibility(View.GONE);
                }
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid runs first, so field errors are shown even when no callback is set; a
                // CardEntry is built only when every checked section passes.
                if (isValid() && callback != null) {
                    callback.onSubmit(buildCard());
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        cardDetailsView.setCreditCardFieldDelegate(new CreditCardFieldDelegate() {
            @Override
            public void onCardTypeChanged(SelectedCard card) {
                if (callback != null) {
                    callback.onCardChanged(card);
                }
            }

            @Override
            public void onFieldEvent(CardFieldEvent cardFieldEvent) {

            }

            @Override
            public void onTextChanged(String text) {
                if(callback != null) {
                    callback.onTextChanged(text);
                }
            }

            @Override
            public void onFieldEdited(EditText editText) {

            }
        });
    }

    /**
     * Checks the card section first; && short-circuits, so when the card section fails the
     * additional section is not validated and shows no errors yet.
     */
    protected boolean isValid() {
        if (additionalInfoCheckbox.isChecked()) {
            return cardDetailsView.isValid() && additionalDetailsView.isValid();
        } else {
            return cardDetailsView.isValid();
        }
    }

    /**
     * Reads the additional details only while the checkbox is checked; otherwise CardEntry
     * receives null for them.
     */
    public CardEntry buildCard() {
        AdditionalCardDetails additionalCardDetails = null;
        if (additionalInfoCheckbox.isChecked()) {
            additionalCardDetails = new AdditionalCardDetails(additionalDetailsView);
        }

        return new CardEntry(cardDetailsView, additionalCardDetails);
    }

    /**
     * Hides the checkbox but keeps its checked state, which isValid and buildCard still read.
     */
    public void hideCheckbox() {
        additionalInfoCheckbox.setVisibility(GONE);
    }

    /**
     * Sets nameOnCard to the text field
     * @param nameOnCard
     */
    public void setNameOnCardInput(String nameOnCard) {
        cardDetailsView.setNameOnCardInput(nameOnCard);
    }

    public void setEmail(String email) {
        cardDetailsView.setEmail(email);
    }

    /**
     * CardDetailsEditView rebuilds the email validator and hint for the new flag.
     */
    public void setEmailOptional(boolean isOptional) {
        cardDetailsView.setEmailOptional(isOptional);
    }

    public void setAdditionalDetails(FieldConfig fieldConfig) {
        additionalDetailsView.setFieldConfig(fieldConfig);
    }

    /**
     * The card view also marks the email optional when it hides it.
     */
    public void hideEmail() {
        cardDetailsView.hideEmail();
    }

    public void setAddCardViewCallback(AddCardCallback addCardViewCallback) {
        this.callback = addCardViewCallback;
    }

    /**
     * Outward events of this view: onSubmit gets the built entry after validation, onCancel
     * follows a cancel click, and the other two are relayed from the card number delegate.
     */
    public interface AddCardCallback {

        void onSubmit(CardEntry cardEntry);

        void onCancel();

        void onCardChanged(SelectedCard selectedCard);

        void onTextChanged(String cardNumber);

    }

}

/*
 * Builds the card section of the add-card form from one inflated layout holding a name row, a card
 * number layout, an expiration date picker, a CVV field and an email row. setupFields finds the
 * CVV field, card number and picker by id, but finds the name and email rows by child position 0
 * and 4, so those rows must stay at those positions in the layout. Email behaviour is held in two
 * flags, emailOptional and emailHidden. Each change to them re-runs setupField for position 4,
 * which rebuilds the email row's validator, hint and visibility. isValid checks the fields top to
 * bottom, and the getters expose each value.
 */
package com.milalor.tigo.payment.ui.addCard;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cardentry.library.delegate.CreditCardFieldDelegate;
import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.JuvoEditTextLayout;
import com.milalor.tigo.payment.ui.validation.CvvValidator;
import com.milalor.tigo.payment.ui.validation.EmailValidator;
import com.milalor.tigo.payment.ui.validation.NameValidator;
import com.milalor.tigo.payment.ui.cardInput.CardNumberLayout;
import com.milalor.tigo.payment.ui.components.expirationdatepicker.ExpirationDatePicker;

public class CardDetailsEditView extends LinearLayout {

    private JuvoEditTextLayout nameField;
    private JuvoEditTextLayout cvvField;
    private CardNumberLayout cardNumberLayout;
    private ExpirationDatePicker expirationPicker;
    private JuvoEditTextLayout emailField;

    /**
     * False until setEmailOptional is called; passed to a new EmailValidator each time the email
     * row is set up.
     */
    private boolean emailOptional;
    /**
     * Once hideEmail sets it, nothing clears it, so the email row stays hidden for the life of the
     * view.
     */
    private boolean emailHidden = false;

    public CardDetailsEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardDetailsEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflate layout
        this.setOrientation(VERTICAL);
        // Attaches the inflated layout to this view; setupField later reads rows from it by child
        // index.
        inflate(getContext(), R.layout.card_detail_edit_view_layout, this);


        setupFields(context);
    }

    private void setupFields(Context context) {
        // Find allocated fields
        cvvField = (JuvoEditTextLayout) findViewById(R.id.card_cvv_layout);
        cardNumberLayout = (CardNumberLayout) findViewById(R.id.card_number_layout);
        expirationPicker = (ExpirationDatePicker) findViewById(R.id.card_expiration_layout);

        // Specific Field customizations
        cardNumberLayout.setCardHeaderText(context.getString(R.string.card_field_header));
        cardNumberLayout.setCardErrorText(context.getString(R.string.card_field_error));

        expirationPicker.setHeaderText(context.getString(R.string.expiration_date_header));
        expirationPicker.setErrorMessage(context.getString(R.string.expiration_date_error));

        // Title and Validation for fields
        cvvField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces the EditText's input filters with a three-character limit.
        cvvField.setCharLength(3);
        cvvField.setTitle(context.getString(R.string.cvv_header));
        cvvField.setErrorMessage(context.getString(R.string.cvv_error));
        cvvField.setValidator(new CvvValidator());

        // Specific field setup defined by position
        setupField(context, 0);
        // At construction both email flags are false, so the email row starts visible and
        // required.
        setupField(context, 4);
    }

    private void setupField(Context context, int position) {
        JuvoEditTextLayout singleViewField = null;
        // Rows are taken by index and only positions 0 and 4 have cases; each of these rows is
        // expected to hold an info_icon and an info_edit_layout.
        View singleItem = getChildAt(position);
        ImageView fieldIcon = (ImageView) singleItem.findViewById(R.id.info_icon);
        singleViewField = (JuvoEditTextLayout) singleItem.findViewById(R.id.info_edit_layout);
        switch (position) {
            case 0:
                fieldIcon.setImageResource(R.drawable.ic_icon_user);
                nameField = singleViewField;
                nameField.setTitle(context.getString(R.string.payment_name_header));
                nameField.setErrorMessage(context.getString(R.string.payment_name_error));
                nameField.setValidator(new NameValidator());
                break;
            case 4:
                emailField = singleViewField;
                // A hidden row keeps any icon and title set on an earlier run; only its visibility
                // changes.
                if (emailHidden) {
                    singleItem.setVisibility(GONE);
                } else {
                    fieldIcon.setImageResource(R.drawable.ic_email);
                    emailField.setTitle(context.getString(R.string.email_header));
                    emailField.setErrorMessage(context.getString(R.string.email_error));
                }
                // Runs whether or not the row is hidden, so a hidden email is still validated,
                // using the optional flag that hideEmail sets.
                emailField.setValidator(new EmailValidator(emailOptional));
                if (emailOptional) {
                    emailField.setHintInEditText(context.getResources().getString(R.string.email_hint_optional));
                } else {
                    // Clears the optional hint when email becomes required again.
                    emailField.setHintInEditText("");
                }
                break;
        }
    }

    public String getName() {
        return nameField.getInputText();
    }

    public String getCardNumber() {
        return cardNumberLayout.getCreditCardNumber();
    }

    public int getExpirationMonth() {
        return expirationPicker.getSelectedMonth();
    }

    public int getExpirationYear() {
        return expirationPicker.getSelectedYear();
    }

    public String getCVV() {
        return cvvField.getInputText();
    }

    public SelectedCard getCardType() {
        return cardNumberLayout.getCardType();
    }

    public String getEmail() {
        return emailField.getInputText();
    }

    /**
     * Overwrites every field, including email even after setEmail has disabled it.
     */
    public void setCardDetail(CardDetails cardDetails) {
        nameField.setEditTextValue(cardDetails.getName());
        cardNumberLayout.setCardNumber(cardDetails.getCardNumber());
        expirationPicker.selectDate(cardDetails.getExpirationMonth(), cardDetails.getExpirationYear());
        cvvField.setEditTextValue(cardDetails.getCvv());
        emailField.setEditTextValue(cardDetails.getEmail());
    }

    public void setCreditCardFieldDelegate(CreditCardFieldDelegate creditCardFieldDelegate) {
        cardNumberLayout.setCreditCardFieldDelegate(creditCardFieldDelegate);
    }

    /**
     * Sets nameOnCard to the text field
     *
     * @param nameOnCard
     */
    public void setNameOnCardInput(String nameOnCard) {
        nameField.setEditTextValue(nameOnCard);
    }

    public void setEmail(String email) {
        // The email is filled and then locked, so the user cannot edit the given address.
        emailField.setEditTextValue(email);
        emailField.disableInput();
    }

    public void setEmailOptional(boolean isOptional) {
        emailOptional = isOptional;
        // Re-runs the position 4 setup so the new flag reaches a fresh EmailValidator and hint.
        setupField(getContext(), 4);
    }

    public void hideEmail() {
        emailHidden = true;
        // Order matters: emailHidden is set first, so the setup that setEmailOptional runs hides
        // the row.
        setEmailOptional(true);
    }

    /**
     * Checks run in screen order: name, card number, expiration, CVV, email. The first failing
     * field stops the checks, so only that field's error is newly shown.
     */
    public boolean isValid() {
        boolean isValid = true;
        isValid = isValid && nameField.validate();
        isValid = isValid && cardNumberLayout.validateCardNumber();
        isValid = isValid && expirationPicker.validateExpirationDate();
        isValid = isValid && cvvField.validate();
        isValid = isValid && emailField.validate();

        return isValid;
    }

    /**
     * Source of the values for setCardDetail; the month and year are passed to the expiration
     * picker's selectDate.
     */
    public interface CardDetails {

        String getName();

        String getCardNumber();

        int getExpirationMonth();

        int getExpirationYear();

        String getCvv();

        String getEmail();
    }

}

/*
 * Builds the invoice section of the add-card form as three rows inflated from one row layout, each
 * with an icon and a JuvoEditTextLayout for invoice name, NIT and address. The constructor creates
 * the rows in fixed order 0 to 2 and gives each a title, error text and Validator; the NIT and
 * address rows also get a prefilled value. The getters read the current text, and isValid checks
 * the rows in order. setFieldConfig lets a caller later replace the NIT row's validator, title,
 * error text and default value, and add text watchers to it.
 */
package com.milalor.tigo.payment.ui.addCard;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.util.StringUtils;
import com.milalor.tigo.payment.ui.JuvoEditTextLayout;
import com.milalor.tigo.payment.ui.addCard.model.FieldConfig;
import com.milalor.tigo.payment.ui.validation.AddressValidator;
import com.milalor.tigo.payment.ui.validation.NameValidator;
import com.milalor.tigo.payment.ui.validation.NitValidator;

public class AdditionalCardDetailsEditView extends LinearLayout {

    private JuvoEditTextLayout invoiceNameField;
    private JuvoEditTextLayout nitField;
    private JuvoEditTextLayout addressField;

    public AdditionalCardDetailsEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdditionalCardDetailsEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        inflateFields(context);
    }

    private void inflateFields(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // One LayoutParams instance with a top margin is passed for all three rows, so every row
        // gets the same vertical spacing.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int verticalMargin = (int) context.getResources().getDimension(R.dimen.card_info_line_vertical_margin);
        layoutParams.setMargins(0, verticalMargin, 0, 0);

        // The count of three matches the cases in inflateField; a position without a case would
        // add a row with no field assigned to it.
        for (int i = 0; i < 3; i++) {
            inflateField(context, inflater, layoutParams, i);
        }
    }

    private void inflateField(Context context, LayoutInflater inflater, LayoutParams layoutParams, int fieldPos) {
        int headerResourceId = -1;

        // attachToRoot is false, so the row comes back unattached and is added below with the
        // shared margins.
        View singleItem = inflater.inflate(R.layout.card_single_info_edit_layout, this, false);
        ImageView fieldIcon = (ImageView) singleItem.findViewById(R.id.info_icon);
        JuvoEditTextLayout juvoEditTextLayout = (JuvoEditTextLayout) singleItem.findViewById(R.id.info_edit_layout);

        switch (fieldPos) {
            case 0:
                fieldIcon.setImageResource(R.drawable.ic_icon_user);
                headerResourceId = R.string.name_of_invoice;
                invoiceNameField = juvoEditTextLayout;
                invoiceNameField.setTitle(context.getString(headerResourceId));
                invoiceNameField.setErrorMessage(context.getString(R.string.name_of_invoice_error));
                invoiceNameField.setValidator(new NameValidator());
                break;
            case 1:
                fieldIcon.setImageResource(R.drawable.ic_id_icon);
                headerResourceId = R.string.nit_header;
                nitField = juvoEditTextLayout;
                nitField.setTitle(context.getString(headerResourceId));
                nitField.setErrorMessage(context.getString(R.string.nit_error));
                nitField.setValidator(new NitValidator());
                // NIT starts as "CF" and address as "Ciudad"; this prefilled text is still checked
                // by the Validator when validate runs.
                nitField.setEditTextValue("CF");
                break;
            case 2:
                fieldIcon.setImageResource(R.drawable.ic_address);
                headerResourceId = R.string.address_header;
                addressField = juvoEditTextLayout;
                addressField.setTitle(context.getString(headerResourceId));
                addressField.setErrorMessage(context.getString(R.string.address_error));
                addressField.setValidator(new AddressValidator());
                addressField.setEditTextValue("Ciudad");
                break;
        }

        addView(singleItem, layoutParams);
    }

    public String getInvoiceName() {
        return invoiceNameField.getInputText();
    }

    public String getNit() {
        return nitField.getInputText();
    }

    public String getAddress() {
        return addressField.getInputText();
    }

    /**
     * Each && short-circuits, so once a row fails the later rows are not validated and show no
     * error; for example, if the invoice name fails, NIT and address are not checked.
     */
    public boolean isValid() {
        boolean isValid = true;
        isValid = isValid && invoiceNameField.validate();
        isValid = isValid && nitField.validate();
        isValid = isValid && addressField.validate();

        return isValid;
    }

    /**
     * Overwrites all three rows, including the NIT and address defaults.
     */
    public void setEditTextValue(InvoiceDetails invoiceDetails) {
        invoiceNameField.setEditTextValue(invoiceDetails.getInvoiceName());
        nitField.setEditTextValue(invoiceDetails.getNit());
        addressField.setEditTextValue(invoiceDetails.getAddress());
    }

    /**
     * Changes only the NIT row. A null config changes nothing, and each setting is applied only
     * when present, so the constructor's NitValidator, title and error text stay otherwise.
     */
    public void setFieldConfig(FieldConfig fieldConfig) {
        if (fieldConfig == null) {
            return;
        }

        if (fieldConfig.getValidator() != null) {
            nitField.setValidator(fieldConfig.getValidator());
        }

        if (fieldConfig.getTextWatchers() != null) {
            // Watchers are added, not replaced, so calling setFieldConfig twice attaches them
            // twice.
            for (TextWatcher textWatcher : fieldConfig.getTextWatchers()) {
                nitField.addTextWatcher(textWatcher);
            }
        }

        if (!StringUtils.isEmpty(fieldConfig.getTitle())) {
            nitField.setTitle(fieldConfig.getTitle());
        }

        if (!StringUtils.isEmpty(fieldConfig.getErrorMessage())) {
            nitField.setErrorMessage(fieldConfig.getErrorMessage());
        }

        // The default is set after the watchers are attached, so they see this text change.
        if (fieldConfig.hasDefaultValue()) {
            nitField.setEditTextValue(fieldConfig.getDefaultValue());
        }
    }

    /**
     * Source of the values for setEditTextValue.
     */
    public interface InvoiceDetails {
        String getInvoiceName();

        String getNit();

        String getAddress();
    }

}

/*
 * Holds the invoice name, national id and address, and exposes them under the InvoiceDetails
 * getter names, where the national id is returned by getNit.
 */
package com.milalor.tigo.payment.ui.details.model;

import com.milalor.tigo.payment.ui.addCard.AdditionalCardDetailsEditView;

/**
 * The invoice details as the invoice form edits them: the name on the invoice, the national id
 * (NIT) and the address.
 */
public class AdditionalInfo implements AdditionalCardDetailsEditView.InvoiceDetails {

    private final String name;
    private final String nationalId;
    private final String address;

    /**
     * Stores all three as given; null values are passed through the getters unchanged.
     */
    public AdditionalInfo(String name, String nationalId, String address) {
        this.name = name;
        this.nationalId = nationalId;
        this.address = address;
    }

    @Override
    public String getInvoiceName() {
        return name;
    }

    @Override
    public String getNit() {
        return nationalId;
    }

    @Override
    public String getAddress() {
        return address;
    }
}

/*
 * Serializable holder for the invoice name, national id and address, so it can travel inside
 * PaymentDetails and PaymentModel's parcel. All three are null until setAdditionalInfo copies them
 * from the form's AdditionalInfo.
 */
package com.milalor.tigoshop.ui.payment.model;

import com.milalor.tigo.payment.ui.details.model.AdditionalInfo;

import java.io.Serializable;

/**
 * The invoice details a card payment carries: the name on the invoice, the national id and the
 * address.
 */
public class AdditionalDetails implements Serializable {

    private String name;
    private String nationalId;
    private String address;

    /** Takes every value the invoice form gave. */
    public void setAdditionalInfo(AdditionalInfo info) {
        // Overwrites all three fields, nulls included, so a second call replaces the earlier
        // values rather than merging with them.
        name = info.getInvoiceName();
        nationalId = info.getNit();
        address = info.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getNationalId() {
        return nationalId;
    }

    public String getAddress() {
        return address;
    }
}

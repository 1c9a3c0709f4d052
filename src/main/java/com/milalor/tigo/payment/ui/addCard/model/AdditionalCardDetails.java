/*
 * Holds the three invoice fields read once from an AdditionalCardDetailsEditView, so later edits
 * in that view don't change it; CardEntry keeps one only when invoice details were asked for.
 */
package com.milalor.tigo.payment.ui.addCard.model;

import com.milalor.tigo.payment.ui.addCard.AdditionalCardDetailsEditView;

/**
 * The invoice details as entered, copied from the form when it is built.
 */
public class AdditionalCardDetails {

    private final String invoiceName;
    private final String nit;
    private final String address;

    /**
     * Reads each getter once, so the object reflects the view's state at this moment.
     */
    public AdditionalCardDetails(AdditionalCardDetailsEditView view) {
        invoiceName = view.getInvoiceName();
        nit = view.getNit();
        address = view.getAddress();
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public String getNit() {
        return nit;
    }

    public String getAddress() {
        return address;
    }
}

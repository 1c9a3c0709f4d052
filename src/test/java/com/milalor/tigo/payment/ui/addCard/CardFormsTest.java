/*
 * Checks the card-details form, the invoice form and the single-field validators inside a
 * Robolectric activity. Form rows are reached by child index, their inputs through field, and
 * errorShown reads whether a field's error view is visible. Each test moves one value at a time
 * away from a valid state to see which rule rejects it.
 */
package com.milalor.tigo.payment.ui.addCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.JuvoEditTextLayout;
import com.milalor.tigo.payment.ui.addCard.model.FieldConfig;
import com.milalor.tigo.payment.ui.cardInput.CardNumberLayout;
import com.milalor.tigo.payment.ui.components.expirationdatepicker.ExpirationDatePicker;
import com.milalor.tigo.payment.ui.validation.CvvValidator;
import com.milalor.tigo.payment.ui.validation.EmailValidator;
import com.milalor.tigo.payment.ui.validation.NitValidator;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardFormsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static JuvoEditTextLayout field(View row) {
        return row.findViewById(R.id.info_edit_layout);
    }

    private static boolean errorShown(JuvoEditTextLayout field) {
        return field.findViewById(R.id.payment_edittext_error_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardDetailsFormChecksEachField() {
        CardDetailsEditView form = new CardDetailsEditView(activity, null);
        JuvoEditTextLayout cvv = form.findViewById(R.id.card_cvv_layout);
        // Child 4 of the card-details form is the email row.
        JuvoEditTextLayout email = field(form.getChildAt(4));
        form.setNameOnCardInput("Ana María López");
        ((CardNumberLayout) form.findViewById(R.id.card_number_layout)).setCardNumber("4111111111111111");
        ((ExpirationDatePicker) form.findViewById(R.id.card_expiration_layout))
                .selectDate(12, Calendar.getInstance().get(Calendar.YEAR));
        // The test expects a four-digit entry to be cut to three, and December of the current year
        // to count as not expired.
        cvv.setEditTextValue("1234");
        email.setEditTextValue("ana@example.com");
        assertEquals("123", form.getCVV());
        assertTrue(form.isValid());

        // A two-digit CVV fails and shows the error on that field.
        cvv.setEditTextValue("12");
        assertFalse(form.isValid());
        assertTrue(errorShown(cvv));
        cvv.setEditTextValue("123");

        // An empty email is rejected until the form is told email is optional.
        email.setEditTextValue("");
        assertFalse(form.isValid());
        form.setEmailOptional(true);
        assertTrue(form.isValid());

        // Digits in the name fail, and the error appears on row 0, the name row.
        form.setNameOnCardInput("4n4");
        assertFalse(form.isValid());
        assertTrue(errorShown(field(form.getChildAt(0))));
    }

    @Test
    public void invoiceFormIsPrefilledAndChecksEachField() {
        AdditionalCardDetailsEditView form = new AdditionalCardDetailsEditView(activity, null);
        // NIT and address start prefilled, yet the form stays invalid until the name row has text.
        assertEquals("CF", form.getNit());
        assertEquals("Ciudad", form.getAddress());
        assertFalse(form.isValid());

        field(form.getChildAt(0)).setEditTextValue("Tienda Ana");
        assertTrue(form.isValid());
        field(form.getChildAt(1)).setEditTextValue("1234567-K");
        assertTrue(form.isValid());
        // Letters mixed into digits fail the NIT rule, and a whitespace-only address also fails.
        field(form.getChildAt(1)).setEditTextValue("12a");
        assertFalse(form.isValid());
        field(form.getChildAt(1)).setEditTextValue("CF");
        field(form.getChildAt(2)).setEditTextValue("  ");
        assertFalse(form.isValid());

        // The FieldConfig replaces the NIT rule with its predicate, here exactly 13 characters,
        // and its last value becomes the field's content.
        form.setFieldConfig(new FieldConfig("DPI", null, input -> input.length() == 13, null, "1234567890123"));
        field(form.getChildAt(2)).setEditTextValue("Zona 1");
        assertEquals("1234567890123", form.getNit());
        assertTrue(form.isValid());
    }

    @Test
    public void cvvEmailAndNitRules() {
        // The CVV needs three digits, and EmailValidator's flag decides whether empty passes,
        // while a malformed address fails either way. The NIT accepts "CF" in any case, or plain
        // digits.
        assertTrue(new CvvValidator().isValid("123"));
        assertFalse(new CvvValidator().isValid("12"));
        assertFalse(new CvvValidator().isValid("12a"));
        assertTrue(new EmailValidator(true).isValid(""));
        assertFalse(new EmailValidator(false).isValid(""));
        assertFalse(new EmailValidator(true).isValid("ana@"));
        assertTrue(new NitValidator().isValid("cf"));
        assertTrue(new NitValidator().isValid("12345678"));
    }
}

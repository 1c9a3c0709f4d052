/*
 * Builds an AddCardView inside a Robolectric activity, records every callback in calls in order,
 * and walks the form from incomplete to complete. The test expects confirm to reach onSubmit only
 * when each shown field is valid. Once its checkbox is ticked, the optional invoice section joins
 * that check, and cancel reaches onCancel.
 */
package com.milalor.tigo.payment.ui.addCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.JuvoEditTextLayout;
import com.milalor.tigo.payment.ui.addCard.model.CardEntry;
import com.milalor.tigo.payment.ui.cardInput.CardNumberLayout;
import com.milalor.tigo.payment.ui.components.expirationdatepicker.ExpirationDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCardViewTest {

    /**
     * Each step removes the call it expects from the front, so an empty list proves nothing else
     * fired.
     */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Idling the main looper runs anything the click posted before the assertions check the
     * result.
     */
    private void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmHandsTheEntryOnOnlyWhenEveryShownFieldIsValid() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddCardView view = new AddCardView(activity, null);
        view.setAddCardViewCallback(new AddCardView.AddCardCallback() {
            @Override
            public void onSubmit(CardEntry cardEntry) {
                calls.add(cardEntry);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onCardChanged(SelectedCard selectedCard) {
                calls.add(selectedCard);
            }

            @Override
            public void onTextChanged(String cardNumber) {
            }
        });
        // With a name given and email made optional, the CVV is left as the only missing field.
        view.setNameOnCardInput("Ana Lopez");
        view.setEmailOptional(true);
        ((CardNumberLayout) view.findViewById(R.id.card_number_layout)).setCardNumber("5555555555554444");
        // March of next year keeps the expiry in the future whatever the date the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((ExpirationDatePicker) view.findViewById(R.id.card_expiration_layout)).selectDate(3, year);
        // Entering the number reports its card type through onCardChanged before anything is
        // submitted.
        assertEquals(SelectedCard.MASTERCARD, calls.remove(0));

        click(view, R.id.confirm);
        assertTrue(calls.isEmpty());
        JuvoEditTextLayout cvv = view.findViewById(R.id.card_cvv_layout);
        cvv.setEditTextValue("321");
        click(view, R.id.confirm);
        // The entry carries the typed card data; with the invoice box unticked, it has no
        // additional details.
        CardEntry entry = (CardEntry) calls.remove(0);
        assertEquals("5555555555554444", entry.getCardNumber());
        assertEquals(3, entry.getExpirationMonth());
        assertEquals(year, entry.getExpirationYear());
        assertEquals(SelectedCard.MASTERCARD, entry.getCardType());
        assertNull(entry.getAdditionalDetails());

        View invoice = view.findViewById(R.id.payment_card_additional_detail_edit_view);
        ((CheckBox) view.findViewById(R.id.payment_more_item_selection)).setChecked(true);
        // Ticking the box shows the invoice form, whose empty name field now blocks confirm.
        assertEquals(View.VISIBLE, invoice.getVisibility());
        click(view, R.id.confirm);
        assertTrue(calls.isEmpty());
        ((JuvoEditTextLayout) ((AdditionalCardDetailsEditView) invoice).getChildAt(0)
                .findViewById(R.id.info_edit_layout)).setEditTextValue("Tienda Ana");
        click(view, R.id.confirm);
        entry = (CardEntry) calls.remove(0);
        assertEquals("Tienda Ana", entry.getAdditionalDetails().getInvoiceName());
        // The NIT was never typed, so "CF" comes from the invoice form's prefilled value.
        assertEquals("CF", entry.getAdditionalDetails().getNit());

        click(view, R.id.cancel);
        assertEquals("cancel", calls.remove(0));
    }
}

/*
 * Types into a CardNumberLayout's EditText and checks the detected card type, the icon, the error
 * text and what the delegate is told. setUp makes the layout the activity's content so it is
 * attached. Its delegate adds card types and forwarded texts to told. The tests expect Visa and
 * Mastercard to be accepted, any other type to be flagged and capped, and a full number that fails
 * its check digit to be rejected.
 */
package com.milalor.tigo.payment.ui.cardInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cardentry.library.delegate.CreditCardFieldDelegate;
import com.cardentry.library.event.CardFieldEvent;
import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardNumberLayoutTest {

    private CardNumberLayout layout;
    private EditText field;
    private final List<Object> told = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        layout = new CardNumberLayout(activity, null);
        activity.setContentView(layout);
        field = layout.findViewById(R.id.card_number_edittext);
        layout.setCreditCardFieldDelegate(new CreditCardFieldDelegate() {
            @Override
            public void onCardTypeChanged(SelectedCard card) {
                told.add(card);
            }

            @Override
            public void onFieldEvent(CardFieldEvent event) {
            }

            @Override
            public void onTextChanged(String text) {
                told.add(text);
            }

            @Override
            public void onFieldEdited(EditText editText) {
            }
        });
    }

    private int icon() {
        // Idling a second of looper time lets delayed icon changes land before the drawable is
        // read; getCreatedFromResId gives the resource it came from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(((ImageView) layout.findViewById(R.id.card_icon)).getDrawable())
                .getCreatedFromResId();
    }

    private boolean errorShown() {
        return layout.findViewById(R.id.error_textview).getVisibility() == View.VISIBLE;
    }

    @Test
    public void visaAndMastercardAreAcceptedWithTheirIcon() {
        field.setText("4111111111111111");
        assertEquals(SelectedCard.VISA, layout.getCardType());
        assertEquals(R.drawable.ic_visa_icon, icon());
        // A valid number is forwarded whole through onTextChanged, along with its type.
        assertTrue(told.contains(SelectedCard.VISA) && told.contains("4111111111111111"));
        assertTrue(layout.validateCardNumber());
        assertFalse(errorShown());

        field.setText("5555555555554444");
        assertEquals(SelectedCard.MASTERCARD, layout.getCardType());
        assertEquals(R.drawable.ic_mastercard_icon, icon());
        assertTrue(layout.validateCardNumber());
    }

    @Test
    public void anotherTypeShowsTheErrorAndCapsInputAtFourCharacters() {
        // After "37" the type is INVALID but no error shows yet; once it reaches four characters,
        // "3782", the error appears.
        field.setText("37");
        assertEquals(SelectedCard.INVALID, layout.getCardType());
        assertFalse(errorShown());
        field.append("82");
        assertTrue(errorShown());
        assertEquals(R.drawable.ic_wrong_card_details, icon());
        // Further digits are refused, leaving "3782", and AMEX is never reported to the delegate.
        field.append("8224631");
        assertEquals("3782", layout.getCreditCardNumber());
        assertFalse(told.contains(SelectedCard.AMEX));

        // Clearing the field brings back the empty-card icon.
        field.setText("");
        assertEquals(R.drawable.ic_empty_card_icon, icon());
    }

    @Test
    public void aWholeNumberFailingItsCheckDigitIsRejected() {
        // The number has all sixteen digits but fails the Luhn check, so the text is not forwarded
        // and validation fails with the error shown.
        field.setText("4111111111111112");
        assertFalse(told.contains("4111111111111112"));
        assertFalse(layout.validateCardNumber());
        assertTrue(errorShown());
    }
}

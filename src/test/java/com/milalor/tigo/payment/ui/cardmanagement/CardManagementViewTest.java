/*
 * Shows cards in a CardManagementView and checks each row, a tap on a row and the bottom action.
 * Each test card gets the token "tok" plus its last four digits, and the expiry 04/2031. The test
 * expects the tapped card to become the selected one and reach the item callback, and the bottom
 * action to stop adding once three cards are listed.
 */
package com.milalor.tigo.payment.ui.cardmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardManagementViewTest {

    private static CreditCard card(String lastFour, SelectedCard type) {
        return new CreditCard.PaymentCardBuilder().setToken("tok" + lastFour).setLastFour(lastFour)
                .setSelectedCard(type).setExpiryDate("04").setExpiryYear("2031").build();
    }

    @Test
    public void listsTheCardsAndSelectsTheOneTapped() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CardManagementView view = new CardManagementView(activity, null);
        activity.setContentView(view);
        // A mutable ArrayList is needed because a third card is added later; List.of alone would
        // throw on add.
        List<CreditCard> cards = new ArrayList<>(List.of(card("1111", SelectedCard.VISA), card("4444", SelectedCard.MASTERCARD)));
        List<Object> clicked = new ArrayList<>();
        view.showCards(2, cards, v -> clicked.add("add"), clicked::add);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = view.findViewById(R.id.card_list);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        // Each row shows the masked last four digits, and the month and year from the card's
        // expiry fields.
        assertEquals("**** 4444", ((TextView) second.findViewById(R.id.card_list_item_number)).getText().toString());
        assertEquals("04/2031", ((TextView) second.findViewById(R.id.card_list_item_expiry)).getText().toString());
        // The callback gets the same card object, and only the tapped row is marked selected.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cards.get(1), view.getSelectedCreditCard());
        assertSame(cards.get(1), clicked.get(0));
        assertTrue(list.getChildAt(1).isSelected());
        assertFalse(list.getChildAt(0).isSelected());

        TextView action = view.findViewById(R.id.card_management_bottom_action);
        // Below the limit, the action reads "Add card" and clicking it adds "add" to clicked.
        assertEquals("Add card", action.getText().toString());
        action.performClick();
        assertEquals("add", clicked.get(1));

        // With three cards and the same first argument, the action turns into the limit message.
        // Clicking it adds nothing, so clicked keeps two entries.
        cards.add(card("9999", SelectedCard.VISA));
        view.showCards(2, cards, v -> clicked.add("add"), clicked::add);
        assertEquals("You can save up to 3 cards", action.getText().toString());
        action.performClick();
        assertEquals(2, clicked.size());
    }
}

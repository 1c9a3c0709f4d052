/* Stand-in for the card-entry library, which no registry here serves: what a card field tells its host. */
package com.cardentry.library.delegate;

import android.widget.EditText;

import com.cardentry.library.event.CardFieldEvent;
import com.cardentry.library.model.SelectedCard;

public interface CreditCardFieldDelegate {

    void onCardTypeChanged(SelectedCard card);

    void onFieldEvent(CardFieldEvent event);

    void onTextChanged(String text);

    void onFieldEdited(EditText editText);
}

/*
 * Opens each of the confirmation's editors through CardPayment.edit, changes one part, hands the
 * result back with CardPayment.back and reads the confirmation again. The rows are 0 for the card,
 * 1 for the top-up and 2 for the invoice details. back must run only after the editor finishes,
 * since it waits for that and then forwards the editor's result.
 */
package com.milalor.tigoshop.ui.payment;

import static com.milalor.tigoshop.ui.payment.CardPayment.back;
import static com.milalor.tigoshop.ui.payment.CardPayment.confirmation;
import static com.milalor.tigoshop.ui.payment.CardPayment.edit;
import static com.milalor.tigoshop.ui.payment.CardPayment.enterCard;
import static com.milalor.tigoshop.ui.payment.CardPayment.message;
import static com.milalor.tigoshop.ui.payment.CardPayment.next;
import static com.milalor.tigoshop.ui.payment.CardPayment.openRechargeTab;
import static com.milalor.tigoshop.ui.payment.CardPayment.pay;
import static com.milalor.tigoshop.ui.payment.CardPayment.result;
import static com.milalor.tigoshop.ui.payment.CardPayment.topUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.ui.JuvoEditTextLayout;
import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.ui.payment.editor.PaymentEditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirmation's editors: each changes one part of the payment, which the confirmation then shows and the order charges. */
@RunWith(RobolectricTestRunner.class)
public class PaymentEditorTest {

    @Rule public final ShopRule shop = new ShopRule();

    @Test
    public void theTopUpEditorChangesTheAmountAndTakesAnotherNumberOnceTheShopKnowsIt() throws Exception {
        shop.signIn();
        topUp(openRechargeTab(), 1, null);
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);

        PaymentEditorActivity editor = edit(confirmation, 1);
        // The toolbar's Back label is removed first, so the comparison covers only the form.
        assertEquals("Top-up\n300 1234567\n×\n$5.000\n$10.000\n$20.000\nCONTINUE\n", Screens.texts(editor).replace("Back\n", ""));
        // Chip 2 is $20.000, so the confirmation then shows 20000 with the same number.
        topUp(editor, 2, null);
        back(confirmation, editor);
        assertTrue(confirmation(confirmation).contains("\n20000\n+57300 1234567\n"));

        editor = edit(confirmation, 1);
        topUp(editor, null, "300 9999999");
        assertEquals("Numero desconocido", message());
        // The number is unknown, so the editor stays open and no result reaches the confirmation.
        assertFalse(editor.isFinishing());
        // A number the shop knows is accepted, the editor finishes, and the amount of 20000 chosen
        // earlier is kept.
        topUp(editor, null, "300 1112233");
        back(confirmation, editor);
        assertTrue(confirmation(confirmation).contains("\n20000\n+57300 1112233\n"));

        // Turned, as a phone is, the editor is made anew and still edits the payment.
        Screens.click(((RecyclerView) confirmation.findViewById(R.id.list_view)).getChildAt(1));
        // The editor is built from the intent the row tap started, so it has the confirmation's
        // extras; setup then recreate runs a full configuration change before the test uses it.
        editor = Robolectric.buildActivity(PaymentEditorActivity.class, Screens.nextStarted()).setup().recreate().get();
        Screens.settle();
        // Chip 0 is $5.000, so the confirmation then shows 5000 with the number chosen before.
        topUp(editor, 0, null);
        back(confirmation, editor);
        assertTrue(confirmation(confirmation).contains("\n5000\n+57300 1112233\n"));
    }

    @Test
    public void theSavedCardsEditorPicksTheCardThatPays() throws Exception {
        shop.signIn();
        ShopRule.await(DataManager.getInstance().saveCreditCard("5555555555554444", "321", "2031", "3", "MASTERCARD", null, "d", "u-1001"));
        shop.server.shop.setPaymentsPaid(true);
        topUp(openRechargeTab(), 0, null);
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);

        PaymentEditorActivity editor = edit(confirmation, 0);
        assertEquals("Saved cards\n**** **** **** 1111\n12/30\n**** **** **** 4444\n03/31\nUse another card\n",
                Screens.texts(editor).replace("Back\n", ""));
        // Child 1 is the second saved card, the one ending 4444.
        Screens.click(((RecyclerView) editor.findViewById(R.id.card_list)).getChildAt(1));
        back(confirmation, editor);
        assertTrue(confirmation(confirmation).startsWith("Mastercard **** 4444\n"));
        // The order is charged to the card picked in the editor.
        assertTrue(result(pay(confirmation)).contains("\n**** **** **** 4444\n"));

        editor = edit(confirmation, 0);
        // The list's bottom action, Use another card, opens the add-card form.
        Screens.click(editor.findViewById(R.id.card_management_bottom_action));
        assertTrue(Screens.texts(next(AddCardActivity.class)).contains("Card number\n"));
    }

    @Test
    public void theNewCardEditorsChangeTheCardAndAddTheInvoiceDetails() throws Exception {
        shop.signIn();
        ShopRule.await(DataManager.getInstance().deleteCreditCard("tok-4111"));
        shop.server.shop.setPaymentsPaid(true);
        topUp(openRechargeTab(), 0, null);
        AddCardActivity addCard = next(AddCardActivity.class);
        enterCard(addCard, "5555555555554444");
        Screens.click(addCard.findViewById(R.id.confirm));
        CardPaymentConfirmationActivity confirmation = next(CardPaymentConfirmationActivity.class);

        PaymentEditorActivity editor = edit(confirmation, 0);
        // The editor starts filled with the card entered in the add-card form.
        assertTrue(Screens.texts(editor).contains("Card number\n5555555555554444\nExpiration date\n03\n2031\nCVV\n321\n"));
        enterCard(editor, "4111111111111111");
        // Saving finishes the editor with the replacement card as its result.
        Screens.click(editor.findViewById(R.id.payment_details_save));
        back(confirmation, editor);
        assertTrue(confirmation(confirmation).startsWith("Visa **** 1111\nAna Gomez\n"));

        editor = edit(confirmation, 2);
        // Row 2 opens the invoice form; its first child holds the invoice name field.
        assertEquals("Invoice details\nInvoice name\nNIT\nCF\nAddress\nCiudad\nCONTINUE\n", Screens.texts(editor).replace("Back\n", ""));
        ViewGroup form = editor.findViewById(R.id.payment_additional_details_form);
        ((JuvoEditTextLayout) form.getChildAt(0).findViewById(R.id.info_edit_layout)).setEditTextValue("Tienda Ana");
        Screens.click(editor.findViewById(R.id.payment_details_save));
        back(confirmation, editor);
        // The confirmation then lists the typed name with the form's other values.
        assertTrue(confirmation(confirmation).endsWith("NIT or ID number\nTienda Ana\nCF\nCiudad\nCancel\nRecharge\n"));

        // The payment is charged to the replacement card, not the one first entered.
        assertTrue(result(pay(confirmation)).contains("\n**** **** **** 1111\nVisa\n"));
    }
}

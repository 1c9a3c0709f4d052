/*
 * Helpers for the card payment tests, used along one path: openRechargeTab, topUp, next to the
 * confirmation, then recharge or pay, then result. edit and back work as a pair: one starts an
 * editor for a result and the other hands that result back. The helpers read Robolectric's queue
 * of started activities and ShadowAlertDialog's latest dialog. That is why topUp and recharge
 * reset the dialog record before tapping, so a dialog left from an earlier step is never read as
 * the answer.
 */
package com.milalor.tigoshop.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.ui.JuvoEditTextLayout;
import com.milalor.tigo.payment.ui.cardInput.CardNumberLayout;
import com.milalor.tigo.payment.ui.components.expirationdatepicker.ExpirationDatePicker;
import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.ui.payment.editor.PaymentEditorActivity;
import com.milalor.tigoshop.ui.payment.order.OrderPaymentActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the card top-up screens as a user does, from the store's recharge tab to the order result. */
final class CardPayment {

    /**
     * Static helpers only; no instance is made.
     */
    private CardPayment() {
    }

    /** The store on its recharge tab, as Home's recharge link opens it, on a device with an id to fingerprint. */
    static StoreActivity openRechargeTab() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.RECHARGE));
        StoreActivity store = Screens.open(StoreActivity.class, intent);
        // Both checks are needed: the Continue view may not exist yet, and it may exist but be
        // disabled, so tests tap it only once the form is usable.
        Waits.until(() -> store.findViewById(R.id.top_up_continue) != null && store.findViewById(R.id.top_up_continue).isEnabled());
        return store;
    }

    /** Opens the next screen the app starts, once the work that leads to it has come back. */
    static <T extends Activity> T next(Class<T> type) {
        // Peeking rather than taking leaves the intent queued for Screens.openNext to open.
        Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Screens.openNext(type);
    }

    /** The message dialog shown once the progress dialog has gone. */
    static String message() {
        // ProgressDialog is a subclass of AlertDialog, so the first check alone would also match
        // the progress dialog; the second check waits until a non-progress dialog is the latest.
        Waits.until(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Taps the amount chip at this index of the top-up form shown by the activity, if an index is given, then Continue. */
    static void topUp(Activity screen, Integer amount, String number) {
        if (amount != null) {
            // The index is a laid-out child of the amount list, so 0 is the first chip shown, 1
            // the second and so on.
            Screens.click(((RecyclerView) screen.findViewById(R.id.top_up_amount_list)).getChildAt(amount));
        }
        // A null number leaves whatever the field already holds, such as the number the form
        // filled in.
        if (number != null) {
            ((EditText) screen.findViewById(R.id.top_up_phone_number_input)).setText(number);
        }
        // Clearing the record before Continue means message() can only find a dialog raised by
        // this tap.
        ShadowAlertDialog.reset();
        Screens.click(screen.findViewById(R.id.top_up_continue));
    }

    /**
     * Fills the card number, the expiry and the CVV. The expiry is always month 3 of 2031 and the
     * CVV always 321, so callers vary only the number; screens built on it show 03/2031.
     */
    static void enterCard(Activity screen, String number) {
        ((CardNumberLayout) screen.findViewById(R.id.card_number_layout)).setCardNumber(number);
        ((ExpirationDatePicker) screen.findViewById(R.id.card_expiration_layout)).selectDate(3, 2031);
        ((JuvoEditTextLayout) screen.findViewById(R.id.card_cvv_layout)).setEditTextValue("321");
    }

    /** The rows and buttons of the confirmation. */
    static String confirmation(CardPaymentConfirmationActivity confirmation) {
        return Screens.texts(confirmation.findViewById(R.id.list_view));
    }

    /** Taps Recharge; the default card's dialog, if it shows, is answered with this button. */
    static AlertDialog recharge(CardPaymentConfirmationActivity confirmation, int dialogButton) {
        // After the reset, the latest dialog stays null unless this tap raised one, which is how
        // the method tells whether the default card's dialog appeared.
        ShadowAlertDialog.reset();
        Screens.click(confirmation.findViewById(R.id.dual_button_second));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null) {
            // Settling after the answer lets the work started by the button run before the caller
            // looks at the next screen.
            dialog.getButton(dialogButton).performClick();
            Screens.settle();
        }
        // Null means no dialog showed, and dialogButton was not used.
        return dialog;
    }

    /** Pays from the confirmation (confirming the default card) and waits for the result to fade in (1 s). */
    static OrderPaymentActivity pay(CardPaymentConfirmationActivity confirmation) {
        // The positive button confirms the card; where no dialog shows, the tap alone goes on to
        // the order.
        recharge(confirmation, DialogInterface.BUTTON_POSITIVE);
        OrderPaymentActivity order = Screens.openNext(OrderPaymentActivity.class);
        View result = order.findViewById(R.id.order_result_layout);
        // Polled, with Screens.later(100) run before each visibility check, so the order's result
        // view has time to fade in between checks.
        Waits.until(() -> {
            Screens.later(100);
            return result.getVisibility() == View.VISIBLE;
        });
        return order;
    }

    static String result(OrderPaymentActivity order) {
        return Screens.texts(order.findViewById(R.id.order_result_layout));
    }

    /** Taps the confirmation's row and opens the editor it starts for a result. */
    static PaymentEditorActivity edit(CardPaymentConfirmationActivity confirmation, int row) {
        // Rows as the tests use them: 0 is the card, 1 the top-up and 2 the invoice details.
        Screens.click(((RecyclerView) confirmation.findViewById(R.id.list_view)).getChildAt(row));
        // The editor must be started for a result with request code 100, or back could not route
        // its answer to the confirmation.
        assertEquals(100, shadowOf(confirmation).getNextStartedActivityForResult().requestCode);
        return Screens.openNext(PaymentEditorActivity.class);
    }

    /** Hands the editor's result back to the confirmation, as the host does when the editor finishes. */
    static void back(CardPaymentConfirmationActivity confirmation, Activity editor) {
        // Waiting until the editor is finishing makes sure it has set its result code and intent
        // first.
        Waits.until(editor::isFinishing);
        // Delivers the editor's result to the confirmation's onActivityResult, matched by the
        // editor's starting intent as the host would do.
        shadowOf(confirmation).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Screens.settle();
    }

    static double balance(ShopRule shop) {
        // Takes the same lock the tests hold when they change the fake shop's data, so this read
        // never overlaps such a change.
        synchronized (shop.server.shop) {
            return shop.server.shop.data.getAsJsonObject("balance").get("main_balance").getAsDouble();
        }
    }
}

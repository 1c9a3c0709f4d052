/*
 * Checks the order result layout in three outcomes: a successful payment with a saved card, a
 * successful payment with a new card, and a failed payment. Each test goes through the shared bind
 * helper, which fills the fields all cases share, attaches the layout, binds it with the common
 * listener and starts its animation. The test then reads visibilities and texts and clicks views.
 * Every callback appends its name to calls, and click returns the joined list, so a test checks
 * which callbacks ran and in what order. In these tests status 0 with a saved card, status 0
 * without one, and status 1 pick the three panels.
 */
package com.milalor.tigo.payment.ui.orederResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderResultLayoutTest {

    /**
     * A new activity is built in setUp before each test, so layouts never share a window.
     */
    private AppCompatActivity activity;
    /**
     * Each callback appends its name here, and click reports the whole list so far.
     */
    private final List<String> calls = new ArrayList<>();
    private final OrderResultLayout.OrderResultListener listener = new OrderResultLayout.OrderResultListener() {
        @Override
        public void onNext() {
            calls.add("next");
        }

        @Override
        public void onDetails() {
            calls.add("details");
        }

        @Override
        public void onAddCard() {
            calls.add("addCard");
        }

        @Override
        public void onRetry() {
            calls.add("retry");
        }

        @Override
        public void onScreenshot() {
            calls.add("screenshot");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The caller sets the status and any case-specific fields, and this adds the common ones. The
     * order is attach, bind, then startAnimation, since the last test shows that startAnimation on
     * an unbound layout throws.
     */
    private OrderResultLayout bind(OrderResultModel.Builder model) {
        OrderResultLayout layout = new OrderResultLayout(activity, null);
        activity.setContentView(layout);
        layout.bind(model.setStatusText("Status").setPhoneNumber("55512345").setAmount("Q50")
                .setMaskedCard("**** 4444").setCardName("Ana Lopez").build(), listener);
        layout.startAnimation();
        return layout;
    }

    /**
     * The looper is idled after each click so work posted by that click runs before the next one.
     * The result is every callback so far, comma-joined, such as "details,addCard,next".
     */
    private String click(View layout, int... ids) {
        for (int id : ids) {
            layout.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.join(",", calls);
    }

    private static String text(View layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    private static int shown(View layout, int id) {
        return layout.findViewById(id).getVisibility();
    }

    @Test
    public void successWithASavedCardShowsThePaymentDetails() {
        // A saved card with a payment date and transaction data selects the saved-card panel.
        OrderResultLayout layout = bind(new OrderResultModel.Builder().setStatus(0).setSavedCard(true)
                .setPaymentDate(new Date()).setTransactionId("T1").setAuthorizationCode("A1"));
        assertEquals(View.VISIBLE, shown(layout, R.id.order_result_saved_card_layout));
        assertEquals(View.GONE, shown(layout, R.id.order_result_error_layout));
        assertEquals("Q50", text(layout, R.id.order_saved_card_amount));
        assertEquals("T1", text(layout, R.id.order_saved_card_transaction_id));
        // In this outcome the next button reads "Done".
        assertEquals("Done", text(layout, R.id.order_result_next_text));
        assertEquals("screenshot,next", click(layout, R.id.order_result_saved_card_take_screenshot,
                R.id.order_result_next_text));
    }

    @Test
    public void successWithANewCardOffersToSaveIt() {
        // Without setSavedCard, status 0 selects the panel that offers to save the new card.
        OrderResultLayout layout = bind(new OrderResultModel.Builder().setStatus(0));
        assertEquals(View.VISIBLE, shown(layout, R.id.order_result_new_card_layout));
        // The layout puts a label before the bound value, so "55512345" shows as "Number:
        // 55512345".
        assertEquals("Number: 55512345", text(layout, R.id.order_result_new_card_phone_number));
        assertEquals("Amount: Q50", text(layout, R.id.order_result_new_card_amount));
        assertEquals("details,addCard,next", click(layout, R.id.order_result_new_card_more_details,
                R.id.order_result_new_card_add_card_button, R.id.order_result_next_text));
    }

    @Test
    public void anErrorOffersARetry() {
        // Status 1 selects the error panel with its retry button.
        OrderResultLayout layout = bind(new OrderResultModel.Builder().setStatus(1));
        assertEquals(View.VISIBLE, shown(layout, R.id.order_result_error_layout));
        assertEquals(View.GONE, shown(layout, R.id.order_result_new_card_layout));
        assertEquals("The payment could not be made.", text(layout, R.id.order_result_error_text1));
        assertEquals("retry,next", click(layout, R.id.order_result_error_retry_button,
                R.id.order_result_next_text));

        // startAnimation on a layout that was never bound throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new OrderResultLayout(activity, null).startAnimation());
    }
}

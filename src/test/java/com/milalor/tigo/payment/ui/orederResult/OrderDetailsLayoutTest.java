/*
 * Checks that the order details layout shows the fields of an order result and that its screenshot
 * and next views reach the listener. The model is first put in a Bundle, written to a Parcel and
 * read back, so bind receives a copy made by the model's Parcelable code, as it would from intent
 * extras. Each field is then read from its TextView, and the two clicks must arrive in the order
 * they were made.
 */
package com.milalor.tigo.payment.ui.orederResult;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsLayoutTest {

    @Test
    public void showsTheResultItIsHandedAndReachesItsListener() {
        // A fixed instant keeps the date check repeatable; the expected text is formatted from the
        // same Date with the pattern the layout is expected to show.
        Date paid = new Date(1_700_000_000_000L);
        Bundle extras = new Bundle();
        extras.putParcelable("OrderResultModel", new OrderResultModel.Builder().setStatus(0).setSavedCard(true)
                .setPhoneNumber("55512345").setAmount("Q50").setPaymentDate(paid).setOrderId("O7")
                .setProcessorTransactionId("P9").build());
        // The details screen gets the result through its intent, as a parcel.
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        // The parcel's position is at the end after writing, so it must be rewound before the
        // Bundle is read back from it.
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        // The unparceled Bundle needs a class loader that knows OrderResultModel before
        // getParcelable can rebuild the model from it.
        received.setClassLoader(OrderResultModel.class.getClassLoader());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OrderDetailsLayout layout = new OrderDetailsLayout(activity, null);
        List<String> calls = new ArrayList<>();
        layout.bind(received.getParcelable("OrderResultModel"), new OrderDetailsLayout.OrderDetailsListener() {
            @Override
            public void onNext() {
                calls.add("next");
            }

            @Override
            public void onScreenshot() {
                calls.add("screenshot");
            }
        });

        assertEquals("Q50", text(layout, R.id.order_saved_card_amount));
        assertEquals("O7", text(layout, R.id.order_saved_card_order_id));
        assertEquals("P9", text(layout, R.id.order_saved_card_payment_processor_transaction_id));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(paid),
                text(layout, R.id.order_saved_card_payment_date));
        // Screenshot is clicked before next, matching the order in the expected call list.
        layout.findViewById(R.id.order_details_take_screenshot).performClick();
        layout.findViewById(R.id.order_details_next_text).performClick();
        assertEquals(List.of("screenshot", "next"), calls);
    }

    private static String text(OrderDetailsLayout layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }
}

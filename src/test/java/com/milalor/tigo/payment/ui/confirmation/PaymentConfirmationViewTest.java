/*
 * Checks that the confirmation view builds its list from a model as a card row, an amount row, a
 * details row and a last row holding two buttons. It also checks that clicks on these rows reach
 * the five listener callbacks in order. The view is attached to the activity, and the main looper
 * is idled before rows are read, so pending layout passes have run and the RecyclerView has
 * children to count. A second model with an empty name on card, set after hiding the third item,
 * then leaves only the amount row and the button row.
 */
package com.milalor.tigo.payment.ui.confirmation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.confirmation.model.ConfirmationViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmationViewTest {

    /**
     * Collects callback names in the order they fire; JUnit makes a new test instance per test, so
     * the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void listsTheCardTopUpAndInvoiceRowsThenTheButtons() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PaymentConfirmationView view = new PaymentConfirmationView(activity, null);
        // Attaching the view to the activity's window lets the RecyclerView be measured and laid
        // out; a detached list would report no children.
        activity.setContentView(view);
        view.setOnClickListener(new PaymentConfirmationView.PaymentConfirmationListener() {
            @Override
            public void onFirstItemClick() {
                calls.add("first");
            }

            @Override
            public void onSecondItemClick() {
                calls.add("second");
            }

            @Override
            public void onThirdItemClick() {
                calls.add("third");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onRecharge() {
                calls.add("recharge");
            }
        });
        // The builder is kept in a variable so the name on card can still be added when the model
        // is built below.
        ConfirmationViewModel.Builder model = new ConfirmationViewModel.Builder().setPhoneNumber("55512345")
                .setAmount("Q50").setCardNumber("1111").setSelectedCard(SelectedCard.VISA).setTitle("Invoice")
                .setAdditionalDetails("Tienda Ana", "CF", null);
        view.setViewModel(model.setNameOnCard("Ana Lopez").build());
        RecyclerView list = layOut(view);
        assertEquals(4, list.getChildCount());
        // The card row's title joins the brand with the digits given to setCardNumber, for example
        // "1111" becomes "Visa **** 1111".
        assertEquals("Visa **** 1111", text(list.getChildAt(0), R.id.confirmation_item_title));
        assertEquals("Q50", text(list.getChildAt(1), R.id.confirmation_item_title));
        // The first two additional details are joined with a newline, and the null third value
        // adds nothing to the text.
        assertEquals("Tienda Ana\nCF", text(list.getChildAt(2), R.id.confirmation_item_detail));
        // Clicking the first three rows in order should fire onFirstItemClick, onSecondItemClick
        // and onThirdItemClick in that order.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
        }
        // The last row holds two buttons: by the expected list, the first maps to onCancel and the
        // second to onRecharge.
        list.getChildAt(3).findViewById(R.id.dual_button_first).performClick();
        list.getChildAt(3).findViewById(R.id.dual_button_second).performClick();
        assertEquals(List.of("first", "second", "third", "cancel", "recharge"), calls);

        // A saved card has no name on it, and the invoice row may be hidden.
        view.hideThirdItem();
        view.setViewModel(new ConfirmationViewModel.Builder().setNameOnCard("").setAmount("Q20").build());
        list = layOut(view);
        // Only two rows are expected, the amount row and the button row, so the empty name removes
        // the card row as well as the hidden third one.
        assertEquals(2, list.getChildCount());
        assertEquals("Q20", text(list.getChildAt(0), R.id.confirmation_item_title));
    }

    private static RecyclerView layOut(PaymentConfirmationView view) {
        // Idling runs the layout work posted by setViewModel before the list is looked up and its
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return view.findViewById(R.id.list_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Shows a payment confirmation screen as a vertical RecyclerView list built from a
 * ConfirmationViewModel. The constructor inflates the layout and sets up the list. setViewModel
 * stores the model and rebuilds the rows: up to three ConfirmationItem rows, then one
 * cancel/recharge DualButtonItem. hideThirdItem only changes a flag that is read while rows are
 * built, and the ConfirmationItem rows receive the listener as it stands at that moment, so both
 * take effect on the next setViewModel call.
 */
package com.milalor.tigo.payment.ui.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.util.StringUtils;
import com.milalor.tigo.payment.ui.list.DualButtonItem;
import com.milalor.tigo.payment.ui.list.ItemAdapter;
import com.milalor.tigo.payment.ui.list.ListItem;
import com.milalor.tigo.payment.ui.list.item.ConfirmationItem;
import com.milalor.tigo.payment.ui.confirmation.model.ConfirmationViewModel;

import java.util.ArrayList;

public class PaymentConfirmationView extends LinearLayout {

    private ConfirmationViewModel viewModel;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Package-private. It is passed to each ConfirmationItem when rows are built and read again at
     * tap time by the button callbacks, so it stays null until setOnClickListener is called.
     */
    PaymentConfirmationListener listener;
    /**
     * Defaults to false. Once hideThirdItem sets it, nothing in this class clears it.
     */
    private boolean thirdItemHidden;

    public PaymentConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentConfirmationView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        // Inflates into this view itself, so list_view must exist in that layout for the cast and
        // setLayoutManager to succeed.
        inflate(context, R.layout.payment_confirmation_view_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void populateItems() {
        // Does nothing without a model. It is called only from setViewModel, so passing null
        // leaves the previous rows in place.
        if (viewModel != null) {
            // The adapter is created once and reused, and later calls just swap its items.
            if (adapter == null) {
                adapter = new ItemAdapter(new ArrayList<ListItem>());
                recyclerView.setAdapter(adapter);
            }
            ArrayList<ListItem> menuItems = new ArrayList<>();
            // Example: an empty card name with the third item hidden yields two rows, index 1 and
            // the buttons; by default there are four.
            if (!StringUtils.isEmpty(viewModel.getCardName())) {
                menuItems.add(new ConfirmationItem(viewModel, 0, listener));
            }
            menuItems.add(new ConfirmationItem(viewModel, 1, listener));
            if (!thirdItemHidden) {
                menuItems.add(new ConfirmationItem(viewModel, 2, listener));
            }

            menuItems.add(new DualButtonItem(getContext()
                    .getString(R.string.lib_common_cancel),
                    getContext().getString(R.string.lib_common_recharge),
                    new DualButtonItem.ButtonListener() {
                        @Override
                        public void onFirstButtonClick() {
                            // The field is read when the button is tapped, so a listener set after
                            // the rows were built still receives cancel and recharge.
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }

                        @Override
                        public void onSecondButtonClick() {
                            if (listener != null) {
                                listener.onRecharge();
                            }
                        }
                    }));
            adapter.setItems(menuItems);
        }
    }

    /**
     * Set ViewModel for the view.
     *
     * @param viewModel - model whose data fills the list
     */
    public void setViewModel(ConfirmationViewModel viewModel) {
        this.viewModel = viewModel;
        populateItems();
    }

    /**
     * Set onClickListener for the payment confirmation page.
     *
     * @param listener - listener to pass up the callback
     */
    public void setOnClickListener(PaymentConfirmationListener listener) {
        this.listener = listener;
    }

    /**
     * Hide the third item.
     */
    public void hideThirdItem() {
        // Only sets the flag, so rows already shown stay until setViewModel rebuilds them.
        thirdItemHidden = true;
    }

    /**
     * Listener for view click.
     */
    public interface PaymentConfirmationListener {

        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();

        void onCancel();

        void onRecharge();
    }

}

/*
 * Fills a details panel for a finished payment from an OrderResultModel and forwards its two
 * buttons to an OrderDetailsListener. The constructor only keeps the context. bind inflates the
 * layout into this view, stores the model and listener, and then populateViews copies each model
 * field into its TextView and wires the screenshot and ready buttons. Because of this order, bind
 * must run before any child view exists or is looked up.
 */
package com.milalor.tigo.payment.ui.orederResult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailsLayout extends LinearLayout {

    protected OrderDetailsListener listener;

    private OrderResultModel model;
    /**
     * Kept from the constructor and used both to inflate and to load string resources.
     */
    private Context context;

    public OrderDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public void bind(OrderResultModel model, OrderDetailsListener listener) {
        // Inflation happens here rather than in the constructor, so every lookup in populateViews
        // depends on bind having run first.
        inflate(context, R.layout.payment_order_details_layout, this);

        this.model = model;
        this.listener = listener;

        populateViews();
    }

    /**
     * Looks up each view by id on each call instead of caching it, since the views only exist
     * after bind inflates them.
     */
    private void populateViews() {
        // Initialize saved card details layout
        TextView phoneTxt = (TextView) findViewById(R.id.order_saved_card_phone_number);
        phoneTxt.setText(model.getPhoneNumber());
        TextView amountTxt = (TextView) findViewById(R.id.order_saved_card_amount);
        amountTxt.setText(model.getAmount());
        TextView maskedCardTxt =
                (TextView) findViewById(R.id.order_saved_card_masked_card);
        maskedCardTxt.setText(model.getMaskedCard());

        TextView paymentDateTxt = (TextView) findViewById(R.id.order_saved_card_payment_date);
        Date paymentDate = model.getPaymentDate();
        // A null payment date shows the unavailable string. Otherwise the pattern gives a 12-hour
        // clock with an AM/PM marker in the default locale, so 14:05 shows as 02:05 PM.
        String displayDate = paymentDate == null ?
                context.getString(R.string.order_result_unavailable) :
                new SimpleDateFormat("dd/MM/yyyy hh:mm a")
                        .format(paymentDate);
        paymentDateTxt.setText(displayDate);

        TextView paymentMethodTxt =
                (TextView) findViewById(R.id.order_saved_card_payment_method);
        paymentMethodTxt.setText(model.getPaymentMethod());

        TextView optionTxt = (TextView) findViewById(R.id.order_saved_card_option);
        // The option label is always the top-up string, whatever the model holds.
        optionTxt.setText(context.getString(R.string.order_result_saved_card_option_topup));

        TextView transactionIdTxt =
                (TextView) findViewById(R.id.order_saved_card_transaction_id);
        transactionIdTxt.setText(model.getTransactionId());

        TextView orderIdTxt =
                (TextView) findViewById(R.id.order_saved_card_order_id);
        orderIdTxt.setText(model.getOrderId());

        TextView processorTransactionIdTxt =
                (TextView) findViewById(R.id.order_saved_card_payment_processor_transaction_id);
        processorTransactionIdTxt.setText(model.getProcessorTransactionId());

        TextView authCodeTxt =
                (TextView) findViewById(R.id.order_saved_card_payment_authorization_code);
        authCodeTxt.setText(model.getAuthorizationCode());

        TextView takeScreenshotBtn =
                (TextView) findViewById(R.id.order_details_take_screenshot);
        // Both handlers read the listener given to bind at tap time and call it directly, so they
        // expect bind to have received a non-null listener.
        takeScreenshotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScreenshot();
            }
        });

        TextView readyBtn = (TextView) findViewById(R.id.order_details_next_text);
        readyBtn.setText(context.getString(R.string.order_result_ready));
        readyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNext();
            }
        });
    }

    public interface OrderDetailsListener {
        void onNext();

        void onScreenshot();
    }
}

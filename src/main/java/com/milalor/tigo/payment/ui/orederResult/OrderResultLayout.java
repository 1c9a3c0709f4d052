/*
 * Shows the outcome of a payment in one of three panels, chosen from an OrderResultModel, and
 * reports taps to an OrderResultListener. bind inflates the layout and caches the shared views,
 * then takes one branch: either a success icon plus the saved-card details or new-card summary, or
 * the error panel. Each branch hides the other two panels and gives the shared next button its own
 * label, while always routing it to onNext. startAnimation may only be called after bind, and it
 * runs the OrderResultAnimator at most once per layout.
 */
package com.milalor.tigo.payment.ui.orederResult;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderResultLayout extends RelativeLayout {

    /**
     * Set by bind. Click handlers read this field at tap time, and startAnimation treats null as
     * not bound.
     */
    protected OrderResultListener listener;
    private OrderResultModel model;
    /**
     * Created in bind around the root layout, so it is null until then.
     */
    private OrderResultAnimator animator;

    private ImageView statusIcon;
    private TextView statusText;
    private TextView nextButton;
    private TextView errorText;
    private LinearLayout newCardLayout;
    private LinearLayout savedCardLayout;
    private LinearLayout errorLayout;

    /**
     * Starts true and is cleared by the first startAnimation, which makes later calls no-ops.
     */
    private boolean animationPending = true;
    /**
     * Kept from the constructor for inflation, drawables and strings.
     */
    private Context context;

    public OrderResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public void bind(OrderResultModel model, OrderResultListener listener) {
        // All child views come from this inflation, so every view field below is null until bind
        // runs.
        inflate(context, R.layout.payment_order_result_layout, this);

        this.model = model;
        this.listener = listener;

        View root = findViewById(R.id.order_result_root_layout);
        // The animator receives the root layout found here; which views it moves is decided inside
        // OrderResultAnimator.
        animator = new OrderResultAnimator(root);

        statusIcon = (ImageView) findViewById(R.id.order_result_status_icon);
        statusText = (TextView) findViewById(R.id.order_result_status_text);
        nextButton = (TextView) findViewById(R.id.order_result_next_text);
        errorText = (TextView) findViewById(R.id.order_result_error_text1);
        newCardLayout =
                (LinearLayout) findViewById(R.id.order_result_new_card_layout);
        savedCardLayout =
                (LinearLayout) findViewById(R.id.order_result_saved_card_layout);
        errorLayout = (LinearLayout) findViewById(R.id.order_result_error_layout);

        // status 0 is a successful payment
        if (model.getStatus() == 0) {
            showSuccess();
            // On success the saved-card flag picks the panel. Any non-zero status, positive or
            // negative, goes to the error panel instead, and the flag is ignored.
            if (model.isSavedCard()) {
                showSavedCard();
            } else {
                showNewCard();
            }
        } else {
            showError();
        }
    }

    public void startAnimation() {
        // A null model or listener means bind was not called, or was called with null. In that
        // case this fails at once instead of animating views that were never set up.
        if (model == null || listener == null) {
            throw new IllegalStateException(
                    "OrderResultLayout was not initialized properly, please call bind() before starting " +
                            "the animation.");
        }
        // Example: the first call starts the animator and clears the flag, and a second call does
        // nothing.
        if (animationPending) {
            animator.start();
            animationPending = false;
        }
    }

    private void showSuccess() {
        VectorDrawableCompat drawable =
                VectorDrawableCompat.create(context.getResources(),
                        R.drawable.ic_success_check, null);
        statusIcon.setImageDrawable(drawable);
        // Sets only the icon and status text; panel visibility is left to showSavedCard or
        // showNewCard, which bind calls right after this.
        statusText.setText(model.getStatusText());
    }

    private void showNewCard() {
        // Hides the other panels explicitly so that only one is visible, whatever the layout file
        // sets as default.
        savedCardLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        newCardLayout.setVisibility(View.VISIBLE);

        // Initialize new card or card not saved/available layout
        TextView textView;
        textView = (TextView) findViewById(R.id.order_result_new_card_phone_number);
        textView.setText(
                context.getString(R.string.order_result_new_card_phone_number,
                        model.getPhoneNumber()));
        textView = (TextView) findViewById(R.id.order_result_new_card_amount);
        // The formatted amount string is parsed as HTML, so markup in the resource is rendered
        // instead of shown as plain text.
        textView.setText(Html.fromHtml(
                context.getString(R.string.order_result_new_card_amount, model.getAmount())));
        textView =
                (TextView) findViewById(R.id.order_result_new_card_more_details);
        // More details only calls onDetails; this layout does not show the details itself.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetails();
            }
        });
        textView = (TextView) findViewById(R.id.order_result_new_card_masked_card);
        textView.setText(model.getMaskedCard());
        textView = (TextView) findViewById(R.id.order_result_new_card_name);
        textView.setText(model.getCardName());

        textView = (TextView) findViewById(R.id.order_result_new_card_add_card_button);
        // The lambda delegates to onAddCardClick, which ignores the view and calls onAddCard.
        textView.setOnClickListener(v -> onAddCardClick(v));
        // In this panel the next button reads later, while the saved-card and error panels use the
        // ready and error labels.
        nextButton.setText(context.getString(R.string.order_result_later));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNext();
            }
        });
    }

    private void onAddCardClick(View v) {
        listener.onAddCard();
    }

    private void showSavedCard() {
        newCardLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        savedCardLayout.setVisibility(View.VISIBLE);

        // Initialize saved card details layout
        TextView phoneTxt =
                (TextView) findViewById(R.id.order_saved_card_phone_number);
        phoneTxt.setText(model.getPhoneNumber());
        TextView amountTxt = (TextView) findViewById(R.id.order_saved_card_amount);
        amountTxt.setText(model.getAmount());
        TextView maskedCardTxt =
                (TextView) findViewById(R.id.order_saved_card_masked_card);
        maskedCardTxt.setText(model.getMaskedCard());

        TextView paymentDateTxt = (TextView) findViewById(R.id.order_saved_card_payment_date);
        // Same rule as in OrderDetailsLayout: null shows unavailable, otherwise dd/MM/yyyy with a
        // 12-hour clock and AM/PM marker, e.g. 14:05 as 02:05 PM.
        Date paymentDate = model.getPaymentDate();
        String displayDate = paymentDate == null ?
                context.getString(R.string.order_result_unavailable) :
                new SimpleDateFormat("dd/MM/yyyy hh:mm a")
                        .format(paymentDate);
        paymentDateTxt.setText(displayDate);

        TextView paymentMethodTxt =
                (TextView) findViewById(R.id.order_saved_card_payment_method);
        paymentMethodTxt.setText(model.getPaymentMethod());

        TextView optionTxt = (TextView) findViewById(R.id.order_saved_card_option);
        // The option label is fixed to the top-up string.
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
                (TextView) findViewById(R.id.order_result_saved_card_take_screenshot);
        takeScreenshotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScreenshot();
            }
        });
        nextButton.setText(context.getString(R.string.order_result_ready));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNext();
            }
        });
    }

    private void showError() {
        newCardLayout.setVisibility(View.GONE);
        savedCardLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        VectorDrawableCompat drawable =
                VectorDrawableCompat.create(context.getResources(),
                        R.drawable.ic_payment_error, null);
        statusIcon.setImageDrawable(drawable);
        statusText.setText(model.getStatusText());
        // TextUtils.isEmpty treats null and empty alike, so either one falls back to the generic
        // error string.
        if (TextUtils.isEmpty(model.getErrorMessage())) {
            errorText.setText(context.getString(R.string.order_result_error_text));
        } else {
            errorText.setText(model.getErrorMessage());
        }

        TextView errorBtn = (TextView) findViewById(R.id.order_result_error_retry_button);
        // Retry only notifies the listener; the layout keeps showing the error panel.
        errorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
        nextButton.setText(
                context.getString(R.string.order_result_error_next_button));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNext();
            }
        });
    }

    public interface OrderResultListener {
        void onNext();

        void onDetails();

        void onAddCard();

        void onRetry();

        void onScreenshot();
    }
}

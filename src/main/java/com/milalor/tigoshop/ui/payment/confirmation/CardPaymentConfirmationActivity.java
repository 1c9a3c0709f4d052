/*
 * Shows a summary of a pending card top-up (phone number, amount, card and optional additional
 * details). From it the user can edit each part, cancel back to the store, or go on to order
 * payment. The payment model arrives by intent and is kept across recreation in the saved instance
 * state. An editor returning an OK result with request code 100 replaces the model, and the
 * summary is then rebuilt. Paying with an existing card flagged as default first opens a card
 * dialog, whose fingerprint callback swaps the card's token for the fingerprint before order
 * payment starts.
 */
package com.milalor.tigoshop.ui.payment.confirmation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;
import com.milalor.tigo.payment.ui.confirmation.ConfirmationDialog;
import com.milalor.tigo.payment.ui.confirmation.PaymentConfirmationView;
import com.milalor.tigo.payment.ui.confirmation.model.ConfirmationViewModel;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.payment.model.AdditionalDetails;
import com.milalor.tigoshop.ui.payment.model.CardPaymentInfo;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.ui.payment.editor.PaymentEditorActivity;
import com.milalor.tigoshop.ui.payment.order.OrderPaymentActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.StringUtils;
import com.milalor.tigoshop.util.UserProfile;

public class CardPaymentConfirmationActivity extends BaseActivity {

    /**
     * The same key serves the launch intent, the saved instance state and the editor's result
     * data.
     */
    private static String PAYMENT_MODEL_KEY = "payment_model";

    @BindView(R.id.payment_confirmation_view) PaymentConfirmationView paymentConfirmationView;

    /**
     * Replaced as a whole by editor results. Each handler reads the current value, so edits reach
     * order payment.
     */
    protected PaymentModel paymentModel;

    public static Intent createIntent(Activity activity, PaymentModel paymentModel) {
        Intent intent = new Intent(activity, CardPaymentConfirmationActivity.class);
        intent.putExtra(PAYMENT_MODEL_KEY, paymentModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.card_payment_confirmation_activity);

        ButterKnife.bind(this);

        // retrieve the payment data model
        boolean restored = false;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PAYMENT_MODEL_KEY)) {
                paymentModel = savedInstanceState.getParcelable(PAYMENT_MODEL_KEY);
                restored = true;
            }
        }

        if (!restored) {
            Bundle args = getIntent().getExtras();
            if (args != null && args.containsKey(PAYMENT_MODEL_KEY)) {
                paymentModel = args.getParcelable(PAYMENT_MODEL_KEY);
            }
        }

        // confirmation view click callbacks
        paymentConfirmationView.setOnClickListener(new PaymentConfirmationView.PaymentConfirmationListener() {
            @Override
            public void onSecondItemClick() {
                openEditor(PaymentEditorActivity.EditorType.TopUpAmount);
            }

            @Override
            public void onFirstItemClick() {
                // New cards open the card details editor; any other type opens the saved cards
                // picker.
                if (paymentModel.getPaymentType() == PaymentModel.PaymentType.NEW_CARD) {
                    openEditor(PaymentEditorActivity.EditorType.CardDetails);
                } else {
                    openEditor(PaymentEditorActivity.EditorType.SavedCards);
                }
            }

            @Override
            public void onThirdItemClick() {
                openEditor(PaymentEditorActivity.EditorType.CardAdditionalDetails);
            }

            @Override
            public void onCancel() {
                openStore();
            }

            @Override
            public void onRecharge() {
                handlePayment();
            }
        });

        // check to see if the additional info is hidden
        if (AppConfig.isAdditionalInfoHidden()) {
            // Hiding the third item removes the only way into the additional details editor.
            paymentConfirmationView.hideThirdItem();
        }

        // showConfirmation dereferences the model, so the screen must be started with one.
        showConfirmation(paymentModel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current model, including any editor changes, for onCreate to restore.
        outState.putParcelable(PAYMENT_MODEL_KEY, paymentModel);
    }

    @OnClick(R.id.tbar_back_icon) public void onToolBarBackPressed() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 100 is the request code openEditor uses for every editor type.
                case 100:
                    // retrieve the payment model data
                    paymentModel = data.getParcelableExtra(PAYMENT_MODEL_KEY);
                    showConfirmation(paymentModel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the payment confirmation card view.
     *
     * @param paymentModel the payment model data.
     */
    private void showConfirmation(PaymentModel paymentModel) {
        CardPaymentInfo cardPaymentInfo = paymentModel.getCardPaymentInfo();

        PaymentDetails details = paymentModel.getPaymentDetails();

        String cardLastFour = null;
        SelectedCard selectedCard = null;
        String nameOnCard = null;
        String email = null;

        // Types other than NEW_CARD and EXISTING_CARD leave all four card fields null.
        if (paymentModel.getPaymentType() == PaymentModel.PaymentType.NEW_CARD) {
            // Keeps the last four characters; for a 16-digit number the substring starts at index
            // 12. The number needs at least four characters, because a negative start index makes
            // substring throw.
            cardLastFour = details.getCardNumber().substring(details.getCardNumber().length() - 4);
            nameOnCard = details.getHolderName();
            selectedCard = details.getCardType();
            email = details.getHolderEmail();
        } else if (paymentModel.getPaymentType() == PaymentModel.PaymentType.EXISTING_CARD) {
            ShopModels.CardInfo cardInfo = paymentModel.getExistingCard().getCardInfo();
            cardLastFour = cardInfo.getLastFour();
            selectedCard = cardInfo.getSelectedCard();
            email = UserProfile.getEmail();
            // Existing cards show their holder's name, which keeps their row, and take the email
            // from the user profile.
            nameOnCard = cardInfo.getCardholderName();
        }

        // The top-up amount is read without a null check, so the model must carry one here. Save
        // card is always set to true.
        ConfirmationViewModel.Builder builder = new ConfirmationViewModel.Builder()
                .setPhoneNumber(cardPaymentInfo.getPhoneNumber())
                .setAmount(cardPaymentInfo.getTopUpAmount().getValue())
                .setNameOnCard(nameOnCard)
                .setCardNumber(cardLastFour)
                .setSelectedCard(selectedCard)
                .setSaveCard(true)
                .setTitle(getResources().getString(R.string.national_id_custom_title));

        // A null or empty email leaves the builder's email unset.
        if (!StringUtils.isEmpty(email)) {
            builder.setEmail(email);
        }

        // Details can be null, for example for an existing card, and the check then skips the
        // additional details.
        if (details != null && details.getAdditionalDetails() != null) {
            AdditionalDetails additionalDetails = details.getAdditionalDetails();
            builder.setAdditionalDetails(additionalDetails.getName(), additionalDetails.getNationalId(), additionalDetails.getAddress());
        }

        paymentConfirmationView.setViewModel(builder.build());
    }

    protected void handlePayment() {
        // Only an existing card flagged as default takes the dialog path; every other case goes
        // straight to order payment.
        if (paymentModel.getPaymentType() == PaymentModel.PaymentType.EXISTING_CARD) {
            ShopModels.CardInfo cardInfo = paymentModel.getExistingCard().getCardInfo();
            if (cardInfo != null && cardInfo.isDefault()) {
                showCardManagement(cardInfo);
                // Opening the dialog is tracked as a deselection; the later fingerprint callback
                // tracks a selection.
                trackCardAction(cardInfo, false);
                return;
            }
        }

        openOrderPayment();
    }

    private void showCardManagement(ShopModels.CardInfo cardInfo) {
        CreditCard.PaymentCardBuilder builder = new CreditCard.PaymentCardBuilder()
                .setToken(cardInfo.getToken())
                .setExpiryDate(cardInfo.getExpiryDate())
                .setExpiryYear(cardInfo.getExpiryYear())
                .setLastFour(cardInfo.getLastFour())
                .setSelectedCard(cardInfo.getSelectedCard())
                .setCardholderName(cardInfo.getCardholderName());

        ConfirmationDialog dialog = new ConfirmationDialog(this, builder.build());
        // On this path, order payment starts only from this callback.
        dialog.setOnFingerprintListener(fingerprint -> saveCardAndProceed(cardInfo, fingerprint));
        dialog.show();
    }

    private void saveCardAndProceed(ShopModels.CardInfo cardInfo, String fingerprint) {
        ShopModels.CardInfo updatedCardInfo = copyCardWithFingerprint(cardInfo, fingerprint);

        // The existing card in the model is updated in place, so the order payment intent carries
        // the fingerprint as the token.
        paymentModel.getExistingCard().setCardInfo(updatedCardInfo);
        openOrderPayment();
        // Tracking uses the original card info; the copy has the same brand.
        trackCardAction(cardInfo, true);
    }

    /**
     * Copies the CardInfo object and associates the new fingerprint.
     *
     * @param cardInfo the card details object.
     * @param newFingerprint the value that replaces the token.
     * @return a copy of the card info object with the device fingerprint replacing the token.
     */
    private ShopModels.CardInfo copyCardWithFingerprint(ShopModels.CardInfo cardInfo, String newFingerprint) {
        return ShopModels.CardInfo.builder()
                .setId(cardInfo.getId())
                .setToken(newFingerprint)
                .setCardholderName(cardInfo.getCardholderName())
                .setLastFour(cardInfo.getLastFour())
                .setDefault(cardInfo.isDefault())
                .setCardBrand(cardInfo.getCardBrand())
                .setCardType(cardInfo.getCardType())
                .setExpiryDate(cardInfo.getExpiryDate())
                .setExpiryYear(cardInfo.getExpiryYear())
                .build();
    }

    protected void openEditor(PaymentEditorActivity.EditorType editorType) {
        // All editors share request code 100 and receive the current model; onActivityResult
        // applies the one they return.
        startActivityForResult(PaymentEditorActivity.createIntent(this, editorType, paymentModel), 100);
    }

    protected void openOrderPayment() {
        startActivity(OrderPaymentActivity.createIntent(this, paymentModel));
    }

    protected void openStore() {
        Intent intent = new Intent(this, StoreActivity.class);
        // The store receives a recharge app link. With CLEAR_TOP, the activities above an existing
        // store instance in the task are finished.
        intent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.RECHARGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void trackCardAction(ShopModels.CardInfo cardInfo, boolean selected) {
        CardPaymentInfo cardPaymentInfo = paymentModel.getCardPaymentInfo();
        ShopModels.TopUpAmount amount = cardPaymentInfo.getTopUpAmount();
        String phoneNumber = cardPaymentInfo.getPhoneNumber();
        // A missing amount is sent as an empty string.
        String topUpAmount = (amount == null) ? "" : amount.getValue();
        // The selected flag picks the event; both events send the same phone number, amount and
        // card brand.
        if (selected) {
            AnalyticsTracker.trackCardSelected(phoneNumber, topUpAmount, cardInfo.getCardBrand());
        } else {
            AnalyticsTracker.trackCardDeselected(phoneNumber, topUpAmount, cardInfo.getCardBrand());
        }
    }
}

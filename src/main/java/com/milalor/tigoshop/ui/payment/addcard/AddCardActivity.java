/*
 * Screen for entering a new payment card. It reads a payment model and a launch mode from its
 * intent, wires the card view's callbacks, and on submit either forwards the entry to the
 * confirmation screen (mode 0) or saves it through the presenter (mode 1). In mode 1 a device
 * fingerprint is requested first and a progress dialog covers the request. The presenter answers
 * through onCardSaved or showError, which close the dialog and then either return the new card id
 * as an OK result or show the message. Analytics events in mode 0 read the phone number and amount
 * from the payment model.
 */
package com.milalor.tigoshop.ui.payment.addcard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.ui.addCard.AddCardView;
import com.milalor.tigo.payment.ui.addCard.model.AdditionalCardDetails;
import com.milalor.tigo.payment.ui.addCard.model.CardEntry;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.payment.model.CardPaymentInfo;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.DeviceFingerprint;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.UserProfile;
import logging.core.Logger;

public class AddCardActivity extends BaseActivity implements AddCardContract.View {

    /**
     * Extra key used by both createIntent and handleIntent; the confirmation screen uses the same
     * string for its own extra.
     */
    private static String PAYMENT_MODEL_KEY = "payment_model";
    private static String LAUNCH_MODE_KEY = "launch_mode";

    @BindView(R.id.add_card_view) AddCardView addCardView;

    private PaymentModel paymentModel;
    /**
     * Stays 0 when the intent carries no launch mode, and 0 selects the confirmation flow in
     * saveCard.
     */
    private int launchMode;
    /**
     * Assigned only through setPresenter. onStart and persistCard dereference it, so it must be
     * set before onStart runs.
     */
    private AddCardContract.Presenter presenter;
    private Dialog progressDialog;

    /**
     * Last card type reported by the view. The tracking methods read it and send an empty name
     * while it is null.
     */
    private SelectedCard selectedCard;

    /**
     * A null payment model is left out of the intent, so the field stays null and goToConfirmation
     * does nothing in mode 0.
     */
    public static Intent createIntent(Context context, PaymentModel paymentModel, int launchMode) {
        Intent intent = new Intent(context, AddCardActivity.class);
        if (paymentModel != null) {
            intent.putExtra(PAYMENT_MODEL_KEY, paymentModel);
        }
        intent.putExtra(LAUNCH_MODE_KEY, launchMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_layout);

        ButterKnife.bind(this);

        // The presenter is not kept from this expression; the field is filled when setPresenter is
        // called. handleIntent must run before setupView because setupView reads launchMode.
        new AddCardPresenter(this, DataManager.getInstance());
        handleIntent(getIntent());
        setupView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // start and stop tie the presenter to the activity's visible period.
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only extras present in the new intent overwrite the payment model or launch mode;
        // missing keys keep the previous values.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracking runs after the back navigation and builds the current entry from the view so
        // the close event reports what was typed.
        trackCardClose(addCardView.buildCard());
    }

    @OnClick(R.id.tbar_back_icon) public void onToolBarBackPressed() {
        onBackPressed();
    }

    @Override
    public void onCardSaved(String cardId) {
        AnalyticsTracker.trackCardAdded("profile screen");
        // Progress is hidden before the result is returned, so no dialog outlives the screen.
        hideProgress();
        Intent intent = new Intent();
        // The new card id goes back to the caller under this key with RESULT_OK, and the screen
        // then closes.
        intent.putExtra("save_card_param_key", cardId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showError(String errorMsg) {
        AnalyticsTracker.trackCardAddError(errorMsg);
        // The progress dialog is dismissed first so the error dialog is not shown behind it.
        hideProgress();
        DialogUtils.showMessageDialog(AddCardActivity.this, errorMsg, AddCardActivity.this.getString(R.string.ok), null, true);
    }

    @Override
    public void setPresenter(AddCardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void handleIntent(Intent intent) {
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey(PAYMENT_MODEL_KEY)) {
                paymentModel = args.getParcelable(PAYMENT_MODEL_KEY);
            }

            if (args.containsKey(LAUNCH_MODE_KEY)) {
                launchMode = args.getInt(LAUNCH_MODE_KEY);
            }
        }
    }

    private void setupView() {
        addCardView.setAddCardViewCallback(new AddCardView.AddCardCallback() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onSubmit(CardEntry entry) {
                saveCard(entry);
            }

            @Override
            public void onCardChanged(SelectedCard selectedCard) {
                setSelectedCard(selectedCard);
            }

            @Override
            public void onTextChanged(String text) {
                trackAddCard();
            }
        });

        // hide the checkbox when additional info is hidden or in launch mode 1
        if (AppConfig.isAdditionalInfoHidden() || launchMode == 1) {
            addCardView.hideCheckbox();
        }

        // check the email field preference
        if (AppConfig.isEmailHidden()) {
            addCardView.hideEmail();
        } else if (!AppConfig.isEmailRequired()) {
            addCardView.setEmailOptional(true);
        }

        // A saved profile prefills both the email and the name on card.
        if (UserProfile.hasSavedProfile()) {
            addCardView.setEmail(UserProfile.getEmail());
            addCardView.setNameOnCardInput(UserProfile.getNameOnCard());
        }

        // Default additional details are set on every setup, even when the checkbox was hidden
        // above.
        addCardView.setAdditionalDetails(CardDetailsDefaults.getDefault());
    }

    /**
     * Calls the correct workflow for saving a card.
     *
     * @param entry the card entry
     */
    protected void saveCard(CardEntry entry) {
        switch (launchMode) {
            case 0:
                // continue on with the normal flow (add card -> confirmation).
                goToConfirmation(entry);
                break;
            case 1:
                // save the card with the device fingerprint.
                saveCardWithFingerprint(entry);
                break;
            // Any other launch mode ignores the submit.
            default:
                break;
        }
    }

    private void saveCardWithFingerprint(CardEntry entry) {
        // The dialog stays up until the presenter calls onCardSaved or showError.
        showProgress();

        DeviceFingerprint.getInstance()
                .requestFingerprint(new DeviceFingerprint.FingerprintCallback(this) {
                    @Override
                    public void onFingerprint(String fingerprint) {
                        Logger.debug("Saving card with device fingerprint");
                        persistCard(entry, fingerprint);
                    }

                    @Override
                    public void onNoFingerprint() {
                        Logger.debug("Saving card without without device fingerprint");
                        // Without a fingerprint the card is still saved, with null passed on to
                        // the presenter.
                        persistCard(entry, null);
                    }
                });
    }

    private void goToConfirmation(CardEntry entry) {
        // Without a payment model the submit does nothing. trackCardSaved relies on this check
        // because it reads the model without its own null test.
        if (paymentModel != null) {
            PaymentDetails details = new PaymentDetails(entry);
            paymentModel.setPaymentDetails(details);
            paymentModel.setPaymentType(PaymentModel.PaymentType.NEW_CARD);
            // This screen stays on the back stack. The intent carries the model with the new entry
            // as payment details and type NEW_CARD.
            startActivity(CardPaymentConfirmationActivity.createIntent(this, paymentModel));
            trackCardSaved(entry);
        }
    }

    protected void persistCard(CardEntry entry, String fingerprint) {
        presenter.saveCard(entry, fingerprint);
    }

    protected void showProgress() {
        // The reference is kept so hideProgress can dismiss the dialog later.
        progressDialog = ProgressDialog.show(this, "", "");
    }

    private void hideProgress() {
        // The checks cover a callback that arrives when no dialog was created or it is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void setSelectedCard(SelectedCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    void trackAddCard() {
        // Tracking happens only in launch mode 0 with a paymentModel, which carries the phone number
        // and amount. A missing amount or card is sent as "".
        if (launchMode == 0 && paymentModel != null) {
            CardPaymentInfo cardPaymentInfo = paymentModel.getCardPaymentInfo();
            ShopModels.TopUpAmount amount = cardPaymentInfo.getTopUpAmount();
            String phoneNumber = cardPaymentInfo.getPhoneNumber();
            String topUpAmount = (amount == null) ? "" : amount.getValue();
            String selectedCard = this.selectedCard == null ? "" : this.selectedCard.friendlyName;
            AnalyticsTracker.trackAddCard(phoneNumber, topUpAmount, selectedCard, launchMode == 0);
        }
    }

    private void trackCardSaved(CardEntry entry) {
        // Only reached from goToConfirmation after its payment model check, so paymentModel is
        // non-null here.
        if (launchMode == 0) {
            CardPaymentInfo cardPaymentInfo = paymentModel.getCardPaymentInfo();
            ShopModels.TopUpAmount amount = cardPaymentInfo.getTopUpAmount();
            String phoneNumber = cardPaymentInfo.getPhoneNumber();
            String topUpAmount = (amount == null) ? "" : amount.getValue();
            String selectedCard = this.selectedCard == null ? "" : this.selectedCard.friendlyName;
            // Reports whether the entry carries additional details, not whether the checkbox was
            // ticked.
            boolean hasAdditionalDetails = entry.getAdditionalDetails() != null;
            AnalyticsTracker.trackCardSaved(phoneNumber, topUpAmount, selectedCard, hasAdditionalDetails);
        }
    }

    private void trackCardClose(CardEntry entry) {
        if (launchMode == 0 && paymentModel != null) {
            CardPaymentInfo cardPaymentInfo = paymentModel.getCardPaymentInfo();
            ShopModels.TopUpAmount amount = cardPaymentInfo.getTopUpAmount();
            AdditionalCardDetails additionalDetails = entry.getAdditionalDetails();
            String phoneNumber = cardPaymentInfo.getPhoneNumber();
            String topUpAmount = (amount == null) ? "" : amount.getValue();
            String selectedCard = this.selectedCard == null ? "" : this.selectedCard.friendlyName;
            boolean hasAdditionalDetails = additionalDetails != null;
            // Unlike the saved event, the close event reports the checkbox state separately from
            // whether details exist.
            boolean hasAdditionalInfo = entry.isAdditionalInfoChecked();

            AnalyticsTracker.trackCardClose(phoneNumber, topUpAmount, selectedCard, hasAdditionalDetails, hasAdditionalInfo);
        }
    }
}

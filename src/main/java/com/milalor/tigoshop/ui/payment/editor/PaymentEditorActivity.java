/*
 * Lets the user edit one part of a PaymentModel and hands the edited model back to the caller as
 * the activity result. The caller picks the part with an EditorType in the intent from
 * createIntent. onCreate reads that type and the model, builds a single list item for the chosen
 * type, and shows it in the RecyclerView. Each item's callback writes the user's edits into the
 * shared paymentModel and then calls finishWithResult. A top-up with a changed phone number is
 * first sent to the presenter, and onSuccess or showError answers it. The presenter is subscribed
 * only between onStart and onStop.
 */
package com.milalor.tigoshop.ui.payment.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;
import com.milalor.tigo.payment.ui.details.model.AdditionalInfo;
import com.milalor.tigo.payment.ui.details.model.PaymentCardDetails;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.payment.AdditionalDetailsLvi;
import com.milalor.tigoshop.ui.lvi.payment.CardDetailsLvi;
import com.milalor.tigoshop.ui.lvi.payment.SavedCardsLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpCreditCardItem;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpWithCreditCardLvi;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.model.AdditionalDetails;
import com.milalor.tigoshop.ui.payment.model.CardPaymentInfo;
import com.milalor.tigoshop.ui.payment.model.CardPaymentItems;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentEditorActivity extends BaseActivity implements PaymentEditorContract.View {

    /**
     * Chooses which single item populateList builds and which toolbar title is shown;
     * finishWithResult also uses it to decide whether top-up values must be copied back.
     */
    public enum EditorType {
        TopUpAmount,
        CardDetails,
        CardAdditionalDetails,
        SavedCards
    }

    /**
     * Comes from the intent or, after recreation, from the saved state; populateList switches on
     * it.
     */
    private EditorType editorType;
    protected PaymentEditorContract.Presenter presenter;
    /**
     * The same instance is edited by the item callbacks and returned whole by finishWithResult.
     */
    protected PaymentModel paymentModel;
    /**
     * Kept so finishWithResult can read the amount and phone number the user left in the top-up
     * item.
     */
    private TopUpWithCreditCardLvi topUpItem;
    private Dialog progressDialog;

    @BindView(R.id.payment_editor_toolbar)
    TextView mToolbarTitle;

    @BindView(R.id.list_view)
    RecyclerView mListView;

    private LviAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_editor_activity);
        ButterKnife.bind(this);
        // The intent is read first, so any values in the saved state then replace what the intent
        // gave.
        readIntentExtras(getIntent());
        if (savedInstanceState != null) {
            editorType = (EditorType) savedInstanceState.getSerializable("editor_type_param_key");
            paymentModel = savedInstanceState.getParcelable("payment_model");
        }
        // The instance isn't stored here; the presenter field is set only through setPresenter,
        // and onStart calls it.
        new PaymentEditorPresenter(this, DataManager.getInstance());
        // Runs after ButterKnife.bind and after both sources of the model are read. It needs the
        // bound list view and a non-null paymentModel.
        setupLayoutManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.subscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unsubscribe();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The intent no longer holds them, so a recreated editor takes them from here.
        outState.putSerializable("editor_type_param_key", editorType);
        outState.putParcelable("payment_model", paymentModel);
    }

    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackPressed() {
        onBackPressed();
    }

    private void setupLayoutManager() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);

        // Without a model no adapter is set, and the list stays empty.
        if(paymentModel != null) {
            populateList();
        }
    }

    private void populateList() {
        // Each case adds at most one item.
        final ArrayList<LviItem> items = new ArrayList<>(1);

        switch (editorType) {
            case TopUpAmount:
                addTopUpItem(items);
                break;
            case CardDetails:
                addCardDetailsItem(items);
                break;
            case CardAdditionalDetails:
                addAdditionalDetailsItem(items);
                break;
            case SavedCards:
                addSavedCardsItem(items);
                break;
        }

        adapter = new LviAdapter(items);
        mListView.setAdapter(adapter);
    }

    private void addTopUpItem(ArrayList<LviItem> items) {
        mToolbarTitle.setText(getString(R.string.payment_editor_top_up_header));

        final CardPaymentInfo paymentInfo = paymentModel.getCardPaymentInfo();
        // The item starts with the model's amount options, amount, selected top-up amount and
        // phone number, so the editor opens on the current values.
        final TopUpCreditCardItem creditCardItem = new TopUpCreditCardItem(1, paymentInfo.getAmountOptions());
        creditCardItem.setAmount(paymentInfo.getAmount());
        creditCardItem.setTopUpAmount(paymentInfo.getTopUpAmount());
        creditCardItem.setPhoneNumber(paymentInfo.getPhoneNumber());

        topUpItem = new TopUpWithCreditCardLvi(creditCardItem, new TopUpWithCreditCardLvi.TopUpCreditCardCallback() {
            @Override
            public void onContinue(final String phoneNumber) {
                // The payment's number is taken as is; any other one goes through the presenter first
                if (phoneNumber.equalsIgnoreCase(paymentInfo.getPhoneNumber())) {
                    finishWithResult();
                } else {
                    showProgress();
                    presenter.submitAmount(phoneNumber);
                }
            }

            @Override
            public void onRetry() { }
        }, true);

        items.add(topUpItem);
    }

    private void addCardDetailsItem(ArrayList<LviItem> items) {
        mToolbarTitle.setText(getString(R.string.payment_editor_card_details_screen_header));
        final PaymentDetails paymentDetails = paymentModel.getPaymentDetails();

        // Copies every card field from the model into the builder, so the card form opens filled
        // in.
        final PaymentCardDetails cardDetails = new PaymentCardDetails.Builder().holderName(paymentDetails.getHolderName())
                .holderEmail(paymentDetails.getHolderEmail()).cardType(paymentDetails.getCardType())
                .securityCode(paymentDetails.getSecurityCode()).expiryMonth(paymentDetails.getExpiryMonth())
                .expiryYear(paymentDetails.getExpiryYear()).cardNumber(paymentDetails.getCardNumber()).build();
        // The callback keeps the same PaymentDetails object that sits inside paymentModel, so
        // saving updates the returned model in place.
        final CardDetailsLvi cardDetailsLvi = new CardDetailsLvi(cardDetails, newDetails -> saveCardDetails(paymentDetails, newDetails));

        items.add(cardDetailsLvi);
    }

    private void saveCardDetails(PaymentDetails paymentDetails, PaymentCardDetails newDetails) {
        paymentDetails.setCardDetails(newDetails);
        finishWithResult();
    }

    private void addAdditionalDetailsItem(ArrayList<LviItem> items) {
        mToolbarTitle.setText(getString(R.string.payment_editor_additional_card_details_screen_header));

        final PaymentDetails paymentDetails = paymentModel.getPaymentDetails();
        AdditionalDetails additionalDetails;
        AdditionalInfo additionalInfo = null;

        // The assignment inside the condition runs only when paymentDetails isn't null.
        if (paymentDetails != null && (additionalDetails = paymentDetails.getAdditionalDetails()) != null) {
            additionalInfo = new AdditionalInfo(additionalDetails.getName(), additionalDetails.getNationalId(), additionalDetails.getAddress());
        }

        // When there are no stored details, the form opens with an empty name and the pre-filled
        // national id and address texts.
        if (additionalInfo == null) {
            additionalInfo = new AdditionalInfo(null, getString(R.string.national_id_pre_filled_text), getString(R.string.address_pre_filled_text));
        }

        final AdditionalDetailsLvi additionalDetailsLvi = new AdditionalDetailsLvi(additionalInfo, editedInfo -> saveAdditionalDetails(editedInfo));
        items.add(additionalDetailsLvi);
    }

    private void saveAdditionalDetails(AdditionalInfo additionalInfo) {
        // A missing PaymentDetails or AdditionalDetails is created here before the result is
        // returned.
        updateAdditionalDetails(additionalInfo);
        finishWithResult();
    }

    private void addSavedCardsItem(ArrayList<LviItem> items) {
        mToolbarTitle.setText(getString(R.string.select_saved_cards_toolbar_title));

        // When the model has no saved cards, no item is added and the list stays empty.
        final CardPaymentItems cardItems = paymentModel.getSavedCards();
        List<ShopModels.CardInfo> cards;

        if (cardItems != null) {
            cards = cardItems.getCards();
            // Each CardInfo becomes a CreditCard in the same order. The selected card is converted
            // separately and passed in as the initial choice.
            final ArrayList<CreditCard> savedCards = new ArrayList<>(cards.size());

            for (ShopModels.CardInfo card : cards) {
                savedCards.add(toSavedCardItem(card));
            }

            final CreditCard selectedCard = toSavedCardItem(cardItems.getSelectedCard());

            items.add(new SavedCardsLvi(savedCards, selectedCard, new SavedCardsLvi.SavedCardsCallback() {
                @Override
                public void onAddCard() {
                    // Opens the add-card screen with the current model and does not finish this
                    // editor.
                    final Intent intent = AddCardActivity.createIntent(PaymentEditorActivity.this, paymentModel, 0);
                    startActivity(intent);
                }

                @Override
                public void onCardSelected(String cardId) {
                    // Cards are matched by id. If nothing matches, the old selection stays and the
                    // result is still returned.
                    for (ShopModels.CardInfo card : cards) {
                        if (cardId.equals(card.getId())) {
                            cardItems.setSelectedCard(card);
                            break;
                        }
                    }

                    finishWithResult();
                }
            }));
        }
    }

    /**
     * Copies id, masked number, expiry, brand, type, bank and holder name. onCardSelected later
     * matches the chosen id back to the CardInfo list.
     */
    private CreditCard toSavedCardItem(ShopModels.CardInfo cardInfo) {
        return new CreditCard.PaymentCardBuilder().id(cardInfo.getId()).maskedNumber(cardInfo.getMaskedNumber())
                .expirationDate(cardInfo.getExpirationDate()).cardBrand(cardInfo.getCardBrand())
                .cardType(cardInfo.getCardType()).bankName(cardInfo.getBankName())
                .holderName(cardInfo.getHolderName()).build();
    }

    protected void showProgress() {
        // The reference is stored so dismissProgress can close it; a second call replaces the
        // reference.
        progressDialog = ProgressDialog.show(this, "", "");
    }

    private void dismissProgress() {
        // Does nothing when no dialog was shown or the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A missing extra leaves the field null. Each extra is removed once read, so a later read of
     * this intent finds neither key; onSaveInstanceState keeps both for a recreated editor.
     */
    private void readIntentExtras(Intent intent) {
        if (intent.hasExtra("editor_type_param_key")) {
            // The value is cast to EditorType; the key matches the one createIntent writes.
            editorType = (EditorType) getIntent().getSerializableExtra("editor_type_param_key");
            intent.removeExtra("editor_type_param_key");
        }
        if (intent.hasExtra("payment_model")) {
            paymentModel = intent.getParcelableExtra("payment_model");
            intent.removeExtra("payment_model");
        }
    }

    protected void updateAdditionalDetails(AdditionalInfo additionalInfo) {
        // Fills in whatever is missing, so afterwards paymentModel always has both PaymentDetails
        // and AdditionalDetails.
        PaymentDetails paymentDetails = paymentModel.getPaymentDetails();

        if (paymentDetails == null) {
            paymentDetails = new PaymentDetails();
        }

        AdditionalDetails additionalDetails = paymentDetails.getAdditionalDetails();

        if (additionalDetails == null) {
            additionalDetails = new AdditionalDetails();
        }

        additionalDetails.setAdditionalInfo(additionalInfo);
        paymentDetails.setAdditionalDetails(additionalDetails);
        paymentModel.setPaymentDetails(paymentDetails);
    }

    /**
     * Every editor type leads here after writing its edits into paymentModel, and the whole model
     * is returned with RESULT_OK.
     */
    protected void finishWithResult() {
        final Intent intent = new Intent();

        // Only the top-up editor keeps its values in its item rather than in the model, so they
        // are copied over at this point.
        if (editorType == EditorType.TopUpAmount) {
            final CardPaymentInfo paymentInfo = paymentModel.getCardPaymentInfo();
            paymentInfo.setAmount(topUpItem.getState().getAmount());
            paymentInfo.setTopUpAmount(topUpItem.getSelectedAmount());
            paymentInfo.setPhoneNumber(topUpItem.getState().getPhoneNumber());
        }

        intent.putExtra("payment_model", paymentModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Writes the same two keys that readIntentExtras and onSaveInstanceState use.
     */
    public static Intent createIntent(Context context, EditorType type, PaymentModel paymentModel) {
        final Intent intent = new Intent(context, PaymentEditorActivity.class);
        intent.putExtra("editor_type_param_key", type);
        intent.putExtra("payment_model", paymentModel);
        return intent;
    }

    @Override
    public void onSuccess() {
        dismissProgress();
        finishWithResult();
    }

    @Override
    public void showError(String msg) {
        dismissProgress();
        DialogUtils.showMessageDialog(this, msg, getString(R.string.ok), null, true);
    }

    @Override
    public void setPresenter(PaymentEditorContract.Presenter presenter) {
        this.presenter = presenter;
    }
}

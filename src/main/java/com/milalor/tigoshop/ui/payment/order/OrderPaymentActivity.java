/*
 * Places an order for the PaymentModel passed in the intent and then shows the order result with
 * its follow-up actions. orderStatus moves from idle to in progress to completed and is kept
 * across recreation together with the result. onStart starts the purchase when the status is idle.
 * startPurchase asks for a device fingerprint and then has the presenter place the order, and the
 * presenter reports back through onOrderResult. That fades out the progress views and shows the
 * result layout, whose buttons lead home, to the store, to details, to continue, to retry or to a
 * screenshot. Back is ignored until a result is on screen.
 */
package com.milalor.tigoshop.ui.payment.order;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigo.payment.ui.orederResult.OrderResultLayout;
import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;
import com.milalor.tigo.payment.util.ScreenshotUtil;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.payment.model.CardPaymentItems;
import com.milalor.tigoshop.ui.payment.model.CardPaymentInfo;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.ui.profile.ProfileActivity;
import com.milalor.tigoshop.ui.store.StoreActivity;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.DeviceFingerprint;
import com.milalor.tigoshop.util.PendingCardStore;
import com.milalor.tigoshop.util.NetworkUtils;
import com.milalor.tigoshop.util.StringUtils;

import timber.log.Timber;

public class OrderPaymentActivity extends BaseActivity implements OrderPaymentContract.View, NetworkUtils.PermissionCallback {
    /**
     * Order status values. They are saved in onSaveInstanceState and switched on in onStart.
     */
    private static final int ORDER_STATUS_IDLE = 0;
    private static final int ORDER_STATUS_IN_PROGRESS = 1;
    private static final int ORDER_STATUS_COMPLETED = 2;

    protected OrderPaymentContract.Presenter presenter;

    @BindView(R.id.order_result_layout)
    OrderResultLayout orderResultLayout;

    @BindView(R.id.order_payment_progressbar)
    ProgressBar progressBar;

    @BindView(R.id.order_payment_progressbar_text)
    TextView progressBarText;

    protected OrderResultModel orderResult;
    private int orderStatus = ORDER_STATUS_IDLE;
    protected PaymentModel paymentModel;


    public static Intent createIntent(Context context, PaymentModel paymentModel) {
        final Intent intent = new Intent(context, OrderPaymentActivity.class);
        intent.putExtra("PaymentViewModel", paymentModel);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_payment_activity);
        ButterKnife.bind(this);
        // The instance isn't kept here; the presenter field is filled only through setPresenter.
        new OrderPaymentPresenter(this, DataManager.getInstance());

        if (savedInstanceState != null) {
            // A missing key reads as 0, which is the idle status.
            orderStatus = savedInstanceState.getInt("OrderStatus");

            if (savedInstanceState.containsKey("OrderResult")) {
                orderResult = savedInstanceState.getParcelable("OrderResult");
            }
        }

        final Bundle extras = getIntent().getExtras();

        // The screen can't work without a model, so a missing extra fails at once in onCreate.
        if (extras == null || !extras.containsKey("PaymentViewModel")) {
            throw new NullPointerException("PaymentModel can't be null");
        }

        paymentModel = extras.getParcelable("PaymentViewModel");
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.subscribe();

        // An in-progress status matches no case, so an order that is already being placed isn't
        // placed again when the screen returns to view.
        switch (orderStatus) {
            case ORDER_STATUS_IDLE:
                startPurchase();
                break;
            case ORDER_STATUS_COMPLETED:
                hideProgress();
                // A restored result is shown without animation, so tracking and saving the top-up
                // value aren't repeated.
                showOrderResult(false);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (orderResult != null) {
            outState.putParcelable("OrderResult", orderResult);
        }

        outState.putInt("OrderStatus", orderStatus);
    }

    @Override
    public void setPresenter(OrderPaymentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onOrderResult(final OrderResultModel orderResultModel) {
        // A non-null result marks the order completed. A null one resets the status to idle, so
        // the next onStart places the order again.
        orderResult = orderResultModel;

        if (orderResultModel != null) {
            orderStatus = ORDER_STATUS_COMPLETED;
        } else {
            orderStatus = ORDER_STATUS_IDLE;
        }

        animateProgressOut();
    }

    protected void showOrderResult(boolean animated) {
        // The visibility check lets the layout be bound only once, even if this is called again.
        if (orderResultLayout.getVisibility() != View.VISIBLE) {
            orderResultLayout.setVisibility(View.VISIBLE);
            orderResultLayout.bind(orderResult, new OrderResultLayout.OrderResultListener() {
                @Override
                public void onNext() {
                    // Status 0 goes home; any other status opens the store at the recharge link.
                    if (orderResult.getStatus() == 0) {
                        goHome();
                    } else {
                        goToStore();
                    }
                }

                @Override
                public void onDetails() {
                    AnalyticsTracker.trackOrderDetailsClicked();
                    startActivity(OrderPaymentDetailsActivity.createIntent(OrderPaymentActivity.this, orderResult));
                }

                @Override
                public void onAddCard() {
                    onContinue();
                }

                @Override
                public void onRetry() {
                    handleBack();
                }

                @Override
                public void onScreenshot() {
                    AnalyticsTracker.trackScreenshotClicked();
                    saveScreenshot();
                }
            });

            orderResultLayout.startAnimation();

            // Only the call after the progress fade passes true, so each new result is tracked and
            // its top-up value saved once.
            if (animated) {
                trackPurchase();
                AppPreferences.getInstance().saveLastTopUpValue(paymentModel.getCardPaymentInfo().getTopUpAmount().getValue());
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBarText.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressBarText.setVisibility(View.GONE);
    }

    private void animateProgressOut() {
        // Both fades last 1000 ms and start together. Only the progress bar's listener acts, when
        // its fade ends.
        final ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        progressAnimation.setDuration(1000);

        final ObjectAnimator progressTextAnimation = ObjectAnimator.ofFloat(progressBarText, "alpha", 1f, 0f);
        progressTextAnimation.setDuration(1000);

        progressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.clearAnimation();
                // Both views become GONE, which lets handleBack act.
                hideProgress();
                // A null result has nothing to show: the next onStart places the order again.
                if (orderResult != null) {
                    showOrderResult(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        progressAnimation.start();
        progressTextAnimation.start();
    }

    protected void onContinue() {
        // The payment details are stored before leaving this screen by either route.
        PendingCardStore.savePaymentDetails(paymentModel.getPaymentDetails());

        if (CurrentUser.shouldOpenProfileAfterPurchase()) {
            final Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
            // The profile route closes this screen; the transaction-URL route leaves it in place.
            finish();
        } else {
            openTransactionUrl();
        }
    }

    protected void handleBack() {
        // Back is ignored until the order result is shown
        if (orderResult == null || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // For status 0 this starts the home screen, and super.onBackPressed below still finishes
        // this one. Other statuses only go back.
        if (orderResult.getStatus() == 0) {
            goHome();
        }

        super.onBackPressed();
    }

    protected void goHome() {
        final Intent intent = new Intent(this, HomeActivity.class);
        // If the home screen is already in the task, the activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void goToStore() {
        final Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("APP_LINK_KEY", new AppLink(AppLinkType.RECHARGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openTransactionUrl() {
        // Called before the URI is opened.
        prepareForExternalNavigation();
        openUri(Uri.parse(CurrentUser.getTransactionUrl()));
        AnalyticsTracker.trackEvent("successful transaction", true);
    }

    protected void saveScreenshot() {
        // Without the storage permission, the save waits for the request's answer, which arrives
        // in onPermissionGranted or onPermissionDenied.
        if (NetworkUtils.hasStoragePermission(this)) {
            saveScreenshotToGallery();
        } else {
            NetworkUtils.requestStoragePermission(this);
        }
    }

    private void saveScreenshotToGallery() {
        final String savedPath = ScreenshotUtil.saveViewToGallery(this, orderResultLayout, "Image", "Description");

        // An empty saved path counts as a failed save.
        if (StringUtils.isEmpty(savedPath)) {
            Toast.makeText(this, getString(R.string.screen_shot_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.screen_shot_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // This activity is passed as the callback, so the helper's answer comes back to
        // onPermissionGranted or onPermissionDenied.
        NetworkUtils.handlePermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        AnalyticsTracker.trackPermissionGranted("WRITE_EXTERNAL_STORAGE");
        saveScreenshotToGallery();
    }

    @Override
    public void onPermissionDenied() {
        AnalyticsTracker.trackPermissionDenied("WRITE_EXTERNAL_STORAGE");

        // The message tells the user either to try again or that the system will not ask any more.
        if (NetworkUtils.shouldShowPermissionRationale(this)) {
            Timber.i("onPermissionDenied: Show explanation to try again");
            Toast.makeText(this, getString(R.string.screen_shot_permission_request), Toast.LENGTH_SHORT).show();
        } else {
            Timber.i("onPermissionDenied: I can't request again .. Don't list contacts");
            Toast.makeText(this, getString(R.string.screen_shot_permission_request_not_showing_any_more), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a failed event for status 1 and a completed event for any other status. The card
     * fields depend on whether the order used a new card or a saved one.
     */
    private void trackPurchase() {
        CardPaymentInfo paymentInfo = paymentModel.getCardPaymentInfo();
        final PaymentDetails paymentDetails = paymentModel.getPaymentDetails();
        final CardPaymentItems cardPaymentItems;
        final ShopModels.TopUpAmount topUpAmount;
        final ShopModels.CardInfo cardInfo;

        cardPaymentItems = paymentModel.getSavedCards();
        topUpAmount = paymentInfo.getTopUpAmount();
        cardInfo = cardPaymentItems == null ? null : cardPaymentItems.getSelectedCard();

        String accountType;
        String cardNumber;
        boolean isSaved = false;

        // A new card reports its type name and entered number, and counts as saved only when
        // additional details exist. A saved card reports the selected card's friendly name and an
        // empty number.
        if (paymentModel.getPaymentType() == PaymentModel.PaymentType.NEW_CARD) {
            accountType = paymentDetails.getCardType().friendlyName;
            cardNumber = paymentDetails.getCardNumber();
            isSaved = paymentDetails.getAdditionalDetails() != null;
        } else {
            accountType = cardInfo.getFriendlyName();
            cardNumber = "";
        }

        if (orderResult.getStatus() == 1) {
            AnalyticsTracker.trackPurchaseFailed(paymentInfo.getAmount(),
                topUpAmount == null ? "" : topUpAmount.getLabel(),
                    accountType, isSaved, cardNumber,
                    cardPaymentItems == null ? 0 : cardPaymentItems.getCards().size(),
                    orderResult.getErrorMessage());
        } else {
            AnalyticsTracker.trackPurchaseCompleted(paymentInfo.getAmount(),
                    topUpAmount,
                    accountType,
                    isSaved,
                    cardNumber,
                    paymentModel.getPaymentType() == PaymentModel.PaymentType.EXISTING_CARD);
        }
    }

    private void startPurchase() {
        // The status is set before the fingerprint request, so an onStart during the wait won't
        // start a second purchase.
        orderStatus = ORDER_STATUS_IN_PROGRESS;
        showProgress();
        DeviceFingerprint.getInstance().requestFingerprint(new DeviceFingerprint.FingerprintCallback(this) {
            @Override
            public void onFingerprint(String deviceFingerprint) {
                Timber.d("Making purchase with device fingerprint");
                completePurchase(deviceFingerprint);
            }

            @Override
            public void onNoFingerprint() {
                Timber.d("Making purchase without device fingerprint");
                // The order is placed even when no fingerprint is available.
                completePurchase(null);
            }
        });
    }

    protected void completePurchase(String deviceFingerprint) {
        // A null fingerprint leaves the model's existing fingerprint value as it is.
        if (deviceFingerprint != null) {
            paymentModel.setDeviceFingerprint(deviceFingerprint);
        }

        presenter.placeOrder(paymentModel);
    }
}

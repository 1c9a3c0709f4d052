/*
 * Shows the result of a finished order payment and lets the user save it as an image. The result
 * arrives as a parcelable intent extra and is handed to an order-details layout. The layout's
 * listener sends "next" to back navigation and "screenshot" to a storage-permission check. The
 * image is saved at once when permission is already held. Otherwise it is saved later from the
 * permission callback, once the permission is granted. A denial only shows a toast.
 */
package com.milalor.tigoshop.ui.payment.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigo.payment.util.ScreenshotUtil;
import com.milalor.tigo.payment.ui.orederResult.OrderDetailsLayout;
import com.milalor.tigo.payment.ui.orederResult.model.OrderResultModel;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.NetworkUtils;
import com.milalor.tigoshop.util.StringUtils;

import timber.log.Timber;

public class OrderPaymentDetailsActivity extends BaseActivity implements NetworkUtils.PermissionCallback {

    @BindView(R.id.order_details_layout)
    OrderDetailsLayout orderDetailsLayout;
    private OrderResultModel orderResult;

    /**
     * Callers should start this screen through this intent, because onCreate requires the
     * "OrderResultModel" extra under exactly this key.
     */
    public static Intent createIntent(Context context, OrderResultModel orderResult) {
        Intent intent = new Intent(context, OrderPaymentDetailsActivity.class);
        intent.putExtra("OrderResultModel", orderResult);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_payment_details_activity);
        ButterKnife.bind(this);

        // A missing bundle or missing key fails at creation with an exception, so showOrderDetails
        // and the screenshot path can rely on orderResult having been read.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("OrderResultModel")) {
            orderResult = bundle.getParcelable("OrderResultModel");
        } else {
            throw new NullPointerException("OrderResult can't be null");
        }

        // Must run after ButterKnife.bind, since it uses the bound orderDetailsLayout.
        showOrderDetails();
    }

    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackPressed() {
        onBackPressed();
    }

    private void showOrderDetails() {
        orderDetailsLayout.bind(orderResult, new OrderDetailsLayout.OrderDetailsListener() {
            @Override
            public void onNext() {
                onBackPressed();
            }

            @Override
            public void onScreenshot() {
                checkPermissionAndSave();
            }
        });
    }

    /**
     * When permission is missing, nothing is saved here; the save waits for onPermissionGranted.
     */
    protected void checkPermissionAndSave() {
        if (NetworkUtils.hasStoragePermission(this)) {
            saveScreenshot();
        } else {
            NetworkUtils.requestStoragePermission(this);
        }
    }

    private void saveScreenshot() {
        // The whole order-details layout is captured, not the full screen; an empty returned file
        // name is treated as a failed save.
        String fileName = ScreenshotUtil.saveViewToGallery(OrderPaymentDetailsActivity.this, orderDetailsLayout, "Image", "Description");

        if (StringUtils.isEmpty(fileName)) {
            Toast.makeText(OrderPaymentDetailsActivity.this, "Screenshot was not saved. Please, try again!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(OrderPaymentDetailsActivity.this, "Screenshot saved!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes this activity as the PermissionCallback, so the outcome is handled in
        // onPermissionGranted or onPermissionDenied below.
        NetworkUtils.handlePermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        AnalyticsTracker.trackPermissionGranted("WRITE_EXTERNAL_STORAGE");
        // Saving right after the grant completes the screenshot the user asked for before the
        // permission prompt.
        saveScreenshot();
    }

    @Override
    public void onPermissionDenied() {
        AnalyticsTracker.trackPermissionDenied("WRITE_EXTERNAL_STORAGE");
        // Both branches only log and toast; the message asks for a retry when a rationale should
        // be shown, otherwise it points to app settings.
        if (NetworkUtils.shouldShowPermissionRationale(this)) {
            Timber.i("onPermissionDenied: Show explanation to try again");
            Toast.makeText(this, "STORAGE permission is required to save screenshot, please grant it!", Toast.LENGTH_SHORT).show();
        } else {
            Timber.i("onPermissionDenied: I can't request again .. Don't list contacts");
            Toast.makeText(this, "STORAGE permission is required to save screenshot. Go to app settings and gran permission", Toast.LENGTH_SHORT).show();
        }

    }
}

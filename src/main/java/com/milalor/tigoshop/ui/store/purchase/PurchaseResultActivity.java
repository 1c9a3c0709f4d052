/*
 * Shows a finished purchase from the PurchaseResult carried in the launching intent. newIntent
 * puts the result under one extra key and onCreate reads it back. The icon and title are chosen by
 * status, and the product name and message fill the remaining lines. The done button only finishes
 * the screen.
 */
package com.milalor.tigoshop.ui.store.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseResult;

/** Shows how a purchase ended: its status, what was bought and the shop's message. */
public class PurchaseResultActivity extends BaseActivity {

    /**
     * The extra key that newIntent writes and onCreate reads; launching through newIntent keeps
     * the two in step.
     */
    private static final String EXTRA_PURCHASE_RESULT = "PurchaseResult";

    public static Intent newIntent(Context context, PurchaseResult result) {
        return new Intent(context, PurchaseResultActivity.class).putExtra(EXTRA_PURCHASE_RESULT, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_result_activity);

        // getParcelableExtra rebuilds the result through PurchaseResult.CREATOR, including the
        // request inside it.
        PurchaseResult result = getIntent().getParcelableExtra(EXTRA_PURCHASE_RESULT);
        // Any status other than SUCCESS, that is FAIL, shows the alert icon and the failure title.
        // A result without a request leaves the product line empty.
        boolean success = result.getStatus() == PurchaseResult.Status.SUCCESS;
        ((ImageView) findViewById(R.id.purchase_result_icon))
                .setImageResource(success ? R.drawable.ic_success_check : R.drawable.ic_alert_red);
        ((TextView) findViewById(R.id.purchase_result_title))
                .setText(success ? R.string.purchase_result_success_title : R.string.purchase_result_fail_title);
        ((TextView) findViewById(R.id.purchase_result_product))
                .setText(result.getRequest() == null ? null : result.getRequest().getName());
        ((TextView) findViewById(R.id.purchase_result_message)).setText(result.getMessage());
        // Done only finishes this screen and returns nothing to the caller.
        findViewById(R.id.purchase_result_done).setOnClickListener(view -> finish());
    }
}

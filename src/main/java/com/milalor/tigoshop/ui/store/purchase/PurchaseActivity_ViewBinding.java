/*
 * Connects the activity's annotated fields and click handlers to views inside a given source view.
 * The constructor looks up each view by id, casts it, writes it into the target's fields and
 * attaches debounced click listeners that call expandCollapseDetailsResources, purchase and
 * cancelPurchase. The three clicked views are also kept here, so unbind can detach their
 * listeners. unbind works once: it clears the target reference first, then the fields and
 * listeners, and a second call throws.
 */
package com.milalor.tigoshop.ui.store.purchase;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class PurchaseActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private PurchaseActivity target;
    /**
     * Kept only so unbind can remove the listener attached here.
     */
    private View detailsMoreTextView;
    private View acceptButtonView;
    private View cancelButtonView;

    public PurchaseActivity_ViewBinding(final PurchaseActivity target, View source) {
        this.target = target;

        View view;
        target.mIconImage = Utils.findRequiredViewAsType(source, R.id.purchase_icon, "field 'mIconImage'", ImageView.class);
        target.mNameText = Utils.findRequiredViewAsType(source, R.id.purchase_name, "field 'mNameText'", TextView.class);
        target.mValidityText = Utils.findRequiredViewAsType(source, R.id.purchase_validity, "field 'mValidityText'", TextView.class);
        target.mDetailsDescriptionText = Utils.findRequiredViewAsType(source, R.id.purchase_details_description, "field 'mDetailsDescriptionText'", TextView.class);
        target.mPaymentMethodsLayout = Utils.findRequiredViewAsType(source, R.id.purchase_payment_methods_layout, "field 'mPaymentMethodsLayout'", LinearLayout.class);
        target.mDetailsResourcesLayout = Utils.findRequiredViewAsType(source, R.id.purchase_details_resources_layout, "field 'mDetailsResourcesLayout'", LinearLayout.class);
        target.mContentScrollLayout = Utils.findRequiredViewAsType(source, R.id.purchase_content_scroll_layout, "field 'mContentScrollLayout'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.purchase_details_more_text, "field 'mDetailsMoreText' and method 'expandCollapseDetailsResources'");
        target.mDetailsMoreText = Utils.castView(view, R.id.purchase_details_more_text, "field 'mDetailsMoreText'", TextView.class);
        detailsMoreTextView = view;
        // A debouncing listener ignores further clicks that arrive right after one is handled, so
        // a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.expandCollapseDetailsResources();
            }
        });
        view = Utils.findRequiredView(source, R.id.accept_button, "field 'mAcceptButton' and method 'purchase'");
        target.mAcceptButton = Utils.castView(view, R.id.accept_button, "field 'mAcceptButton'", TextView.class);
        acceptButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.purchase();
            }
        });
        target.mTigoMoneyPromoLayoutVs = Utils.findRequiredViewAsType(source, R.id.purchase_tigo_money_promo_layout_vs, "field 'mTigoMoneyPromoLayoutVs'", ViewStub.class);
        // The cancel button has only a click binding; the activity holds no field for it.
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancelPurchase'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelPurchase();
            }
        });
    }

    @Override
    public void unbind() {
        PurchaseActivity target = this.target;
        // Checked before anything is cleared, so a repeated unbind fails without touching the
        // activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIconImage = null;
        target.mNameText = null;
        target.mValidityText = null;
        target.mDetailsDescriptionText = null;
        target.mPaymentMethodsLayout = null;
        target.mDetailsResourcesLayout = null;
        target.mContentScrollLayout = null;
        target.mDetailsMoreText = null;
        target.mAcceptButton = null;
        target.mTigoMoneyPromoLayoutVs = null;

        // Each listener is removed before its view reference is dropped, so the views stop calling
        // into the released target.
        detailsMoreTextView.setOnClickListener(null);
        detailsMoreTextView = null;
        acceptButtonView.setOnClickListener(null);
        acceptButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}

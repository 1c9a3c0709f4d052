/*
 * Connects AccountTypeErrorActivity's annotated fields and click handlers to views in an inflated
 * layout, and undoes that connection on unbind. The constructor looks up each required view by id
 * and assigns it to the activity field. It then hooks the next text and the close image to next
 * and closeClicked through debouncing listeners, which ignore rapid repeat clicks. unbind clears
 * the fields and listeners and refuses a second call.
 */
package com.milalor.tigoshop.ui.splash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class AccountTypeErrorActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    private AccountTypeErrorActivity target;

    /**
     * The views that get listeners are kept here so unbind can detach those listeners after the
     * activity fields are cleared.
     */
    private View nextTextView;
    private View closeImageView;

    public AccountTypeErrorActivity_ViewBinding(final AccountTypeErrorActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.account_type_error_title_text, "field 'mTitleText'", TextView.class);
        target.mDescText = Utils.findRequiredViewAsType(source, R.id.account_type_error_desc_text, "field 'mDescText'", TextView.class);
        target.mAppImage = Utils.findRequiredViewAsType(source, R.id.account_type_error_app_logo, "field 'mAppImage'", ImageView.class);
        // The next text is both a field and a click target, so it is found once as a plain View
        // and then cast instead of being looked up twice.
        view = Utils.findRequiredView(source, R.id.account_type_error_next_text, "field 'mNextText' and method 'next'");
        target.mNextText = Utils.castView(view, R.id.account_type_error_next_text, "field 'mNextText'", TextView.class);
        nextTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
        view = Utils.findRequiredView(source, R.id.account_type_error_close_image, "method 'closeClicked'");
        closeImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AccountTypeErrorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleText = null;
        target.mDescText = null;
        target.mAppImage = null;
        target.mNextText = null;

        nextTextView.setOnClickListener(null);
        nextTextView = null;
        closeImageView.setOnClickListener(null);
        closeImageView = null;
    }
}

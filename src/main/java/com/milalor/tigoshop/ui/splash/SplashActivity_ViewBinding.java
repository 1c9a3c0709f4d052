/*
 * Connects SplashActivity's layout fields and the login button's click handler to views in an
 * inflated layout, and reverses that on unbind. The constructor finds each required view by id and
 * assigns it to the activity field. It routes login-button clicks through a debouncing listener to
 * validateAndStartTigoIdAuth. unbind clears the fields, detaches that listener, and throws if
 * called twice.
 */
package com.milalor.tigoshop.ui.splash;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    /**
     * Kept because the login button is the only view given a listener here, so unbind must detach
     * it.
     */
    private View loginButtonView;

    public SplashActivity_ViewBinding(final SplashActivity target, View source) {
        this.target = target;

        View view;
        target.mSplashRelativeLayout = Utils.findRequiredViewAsType(source, R.id.splashRelativeLayout, "field 'mSplashRelativeLayout'", RelativeLayout.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.login_loading_pbar, "field 'mLoading'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.splash_login_button, "field 'mLoginButton' and method 'validateAndStartTigoIdAuth'");
        target.mLoginButton = Utils.castView(view, R.id.splash_login_button, "field 'mLoginButton'", TextView.class);
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.validateAndStartTigoIdAuth();
            }
        });
        // The WebView is bound only as a field; SplashActivity sets its client and settings itself
        // in onCreate.
        target.tigoIdWebView = Utils.findRequiredViewAsType(source, R.id.tigo_id_web_view, "field 'tigoIdWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSplashRelativeLayout = null;
        target.mLoading = null;
        target.mLoginButton = null;
        target.tigoIdWebView = null;

        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
    }
}

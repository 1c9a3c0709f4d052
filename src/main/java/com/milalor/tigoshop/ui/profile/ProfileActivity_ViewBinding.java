/*
 * Binds the profile activity's views. The constructor assigns three required views from the source
 * view: the swipe-refresh layout, the error layout and the error text. It then sets debouncing
 * click listeners on the back icon and the logout text, which call toolbarBackButtonClickHandler
 * and logout. Both clickable views are kept so unbind can detach their listeners. unbind clears
 * the three assigned fields on the activity and may run only once.
 */
package com.milalor.tigoshop.ui.profile;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class ProfileActivity_ViewBinding implements Unbinder {
    private ProfileActivity target;

    private View backIconView;
    private View logoutView;

    /**
     * Each lookup is for a required view, and the description string names the field or method
     * that needs it.
     */
    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        this.target = target;

        View view;
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.profile_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.errorNotificationLayout = Utils.findRequiredViewAsType(source, R.id.error_notification_layout, "field 'errorNotificationLayout'", RelativeLayout.class);
        target.errorNotificationText = Utils.findRequiredViewAsType(source, R.id.error_notification_text, "field 'errorNotificationText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'toolbarBackButtonClickHandler'");
        backIconView = view;
        // A debouncing listener is used, so rapid repeated taps do not each trigger the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toolbarBackButtonClickHandler();
            }
        });
        // The same view variable is reused for the logout text after the back icon reference has
        // been stored.
        view = Utils.findRequiredView(source, R.id.profile_logout_text, "method 'logout'");
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.logout();
            }
        });
    }

    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.errorNotificationLayout = null;
        target.errorNotificationText = null;

        // Detaching the listeners stops both views from keeping the activity reachable through the
        // anonymous listeners.
        backIconView.setOnClickListener(null);
        backIconView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
    }
}

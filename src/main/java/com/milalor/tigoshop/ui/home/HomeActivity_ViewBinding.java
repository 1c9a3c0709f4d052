/*
 * Connects HomeActivity to its inflated layout. The constructor looks up each required view by id
 * and stores it in the activity's fields. It also attaches debounced click listeners that call the
 * activity's startStoreActivity, startProfile or startHelp methods. The clickable views are held
 * in this object's own fields so that unbind can later detach their listeners. unbind clears every
 * activity field set here and may run only once per binding; a second call throws.
 */
package com.milalor.tigoshop.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class HomeActivity_ViewBinding implements Unbinder {

    /**
     * Holds the bound activity until unbind runs; a null value marks a binding that has already
     * been cleared.
     */
    private HomeActivity activity;
    /**
     * These views are kept only so unbind can remove their listeners. The activity has no field
     * for the profile, MSISDN, title or help views.
     */
    private View floatingButtonView;
    private View profileIconView;
    private View msisdnView;
    private View msisdnTitleView;
    private View helpIconView;

    public HomeActivity_ViewBinding(HomeActivity activity, View view) {
        this.activity = activity;
        // Each lookup raises an error naming the quoted field or method when the id is absent, so
        // every id here must exist in the activity's layout.
        activity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.home_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.home_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        activity.tutorialLayout = Utils.findRequiredViewAsType(view, R.id.tutorial_view_layout, "field 'tutorialLayout'", RelativeLayout.class);

        // Found once as a plain View because it serves both as the floatingActionButton field and
        // as a click target; castView then checks that it is a LinearLayout.
        View floatingBtn = Utils.findRequiredView(view, R.id.home_store_floating_button, "field 'floatingActionButton' and method 'startStoreActivity'");
        activity.floatingActionButton = Utils.castView(floatingBtn, R.id.home_store_floating_button, "field 'floatingActionButton'", LinearLayout.class);
        floatingButtonView = floatingBtn;
        floatingBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startStoreActivity();
            }
        });

        activity.errorNotificationLayout = Utils.findRequiredViewAsType(view, R.id.error_notification_layout, "field 'errorNotificationLayout'", RelativeLayout.class);
        activity.errorNotificationText = Utils.findRequiredViewAsType(view, R.id.error_notification_text, "field 'errorNotificationText'", TextView.class);
        activity.appIcon = Utils.findRequiredViewAsType(view, R.id.tbar_app_logo, "field 'appIcon'", ImageView.class);

        View profileIcon = Utils.findRequiredView(view, R.id.tbar_profile_icon, "method 'startProfile'");
        profileIconView = profileIcon;
        profileIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startProfile();
            }
        });

        // The profile icon, the MSISDN text and its title all call startProfile, giving the
        // toolbar three tap targets for the same action.
        View msisdn = Utils.findRequiredView(view, R.id.tbar_msisdn, "method 'startProfile'");
        msisdnView = msisdn;
        msisdn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startProfile();
            }
        });

        View msisdnTitle = Utils.findRequiredView(view, R.id.tbar_msisdn_title, "method 'startProfile'");
        msisdnTitleView = msisdnTitle;
        msisdnTitle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startProfile();
            }
        });

        View helpIcon = Utils.findRequiredView(view, R.id.tbar_help_icon, "method 'startHelp'");
        helpIconView = helpIcon;
        helpIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.startHelp();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling this.activity first makes a repeated call hit the null
        // check and throw instead of clearing twice.
        final HomeActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            activity.mSwipeRefreshLayout = null;
            activity.mRecyclerView = null;
            activity.tutorialLayout = null;
            activity.floatingActionButton = null;
            activity.errorNotificationLayout = null;
            activity.errorNotificationText = null;
            activity.appIcon = null;
            // Listeners are detached before the views are released so these views no longer hold
            // callbacks into the activity.
            floatingButtonView.setOnClickListener(null);
            floatingButtonView = null;
            profileIconView.setOnClickListener(null);
            profileIconView = null;
            msisdnView.setOnClickListener(null);
            msisdnView = null;
            msisdnTitleView.setOnClickListener(null);
            msisdnTitleView = null;
            helpIconView.setOnClickListener(null);
            helpIconView = null;
        }
    }
}

/*
 * Connects InternetDetailsActivity to its inflated layout; ButterKnife.bind in the activity's
 * onCreate constructs it. It looks up each required view by id and stores it in the activity's
 * annotated fields. It then attaches a debounced click listener on the toolbar back icon that
 * calls backPressed. unbind nulls those fields and detaches the listener, and may run only once; a
 * second call throws.
 */
package com.milalor.tigoshop.ui.internetDetails;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.milalor.tigoshop.co.R;

public class InternetDetailsActivity_ViewBinding implements Unbinder {

    private InternetDetailsActivity activity;
    /**
     * Kept only so unbind can remove its listener; the activity has no field for the back icon.
     */
    private View backIconView;

    public InternetDetailsActivity_ViewBinding(InternetDetailsActivity activity, View view) {
        this.activity = activity;
        // Each lookup raises an error naming the quoted field when the id is missing, so the
        // activity methods can dereference these fields without null checks.
        activity.chart = Utils.findRequiredViewAsType(view, R.id.internet_usage_chart, "field 'chart'", BarChart.class);
        activity.progressLayout = Utils.findRequiredViewAsType(view, R.id.progress_layout, "field 'progressLayout'", LinearLayout.class);
        activity.spinner = Utils.findRequiredViewAsType(view, R.id.chart_spinner, "field 'spinner'", Spinner.class);
        activity.errorLayout = Utils.findRequiredViewAsType(view, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
        activity.mainContentLayout = Utils.findRequiredViewAsType(view, R.id.main_content, "field 'mainContentLayout'", LinearLayout.class);
        activity.errorText = Utils.findRequiredViewAsType(view, R.id.store_error_text, "field 'errorText'", TextView.class);
        activity.errorRetryText = Utils.findRequiredViewAsType(view, R.id.error_retry_text, "field 'errorRetryText'", TextView.class);
        // Taken as a plain View because the activity only toggles its visibility.
        activity.mMeridianLine = Utils.findRequiredView(view, R.id.meridian_line, "field 'mMeridianLine'");
        activity.mXAxisLabel = Utils.findRequiredViewAsType(view, R.id.xaxis_label, "field 'mXAxisLabel'", TextView.class);
        activity.mNoData = Utils.findRequiredViewAsType(view, R.id.nodata_text, "field 'mNoData'", TextView.class);
        activity.mTotalAmountField = Utils.findRequiredViewAsType(view, R.id.total_value, "field 'mTotalAmountField'", TextView.class);
        activity.mDetailsContainer = Utils.findRequiredViewAsType(view, R.id.lineitems, "field 'mDetailsContainer'", LinearLayout.class);
        activity.reportTime = Utils.findRequiredViewAsType(view, R.id.report_time, "field 'reportTime'", TextView.class);
        activity.timeFrame = Utils.findRequiredViewAsType(view, R.id.time_frame, "field 'timeFrame'", TextView.class);

        // The description names only the method because the back icon is not stored in an activity
        // field.
        View backIcon = Utils.findRequiredView(view, R.id.tbar_back_icon, "method 'backPressed'");
        backIconView = backIcon;
        backIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.backPressed();
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling this.activity before clearing makes a second unbind fail the null check and
        // throw.
        final InternetDetailsActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            activity.chart = null;
            activity.progressLayout = null;
            activity.spinner = null;
            activity.errorLayout = null;
            activity.mainContentLayout = null;
            activity.errorText = null;
            activity.errorRetryText = null;
            activity.mMeridianLine = null;
            activity.mXAxisLabel = null;
            activity.mNoData = null;
            activity.mTotalAmountField = null;
            activity.mDetailsContainer = null;
            activity.reportTime = null;
            activity.timeFrame = null;
            // Detaching the listener drops the view's callback into the activity before the
            // reference is released.
            backIconView.setOnClickListener(null);
            backIconView = null;
        }
    }
}

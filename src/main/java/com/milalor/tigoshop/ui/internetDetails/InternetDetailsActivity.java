/*
 * Displays per-app data usage for a chosen period as a bar chart plus a ranked list of apps.
 * onStart starts the presenter and requests usage for the current period. showContent, showUsage
 * and showError are the view callbacks that render the result. The spinner switches between day,
 * week and month, relabels the axis and time frame, and reloads. Tapping a chart bar passes its
 * index to updateDetails, which rebuilds the total and the list for that bar; index -1 means no
 * selection.
 */
package com.milalor.tigoshop.ui.internetDetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.internetDetails.chart.UsageChartHelper;
import com.milalor.tigoshop.ui.internetDetails.model.Period;
import com.milalor.tigoshop.ui.internetDetails.model.UsageData;
import com.milalor.tigoshop.ui.internetDetails.model.UsageItem;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.DateFormatter;
import com.milalor.tigoshop.util.JuvoProgressBar;
import com.milalor.tigoshop.util.StringUtils;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Shows the internet data usage per app in a bar chart for a selectable period.
 */
public class InternetDetailsActivity extends BaseActivity
        implements
        InternetDetailsContract.View {

    /**
     * Assigned only through setPresenter; onStart and loadData dereference it, so it must be set
     * before onStart runs.
     */
    protected InternetDetailsContract.Presenter presenter;
    /**
     * Starts as DAY in setupViews and changes only through the spinner. It drives the load
     * request, the analytics labels and the time frame text.
     */
    protected Period period;
    @BindView(R.id.internet_usage_chart)
    BarChart chart;
    @BindView(R.id.progress_layout)
    LinearLayout progressLayout;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;
    @BindView(R.id.main_content)
    LinearLayout mainContentLayout;
    @BindView(R.id.store_error_text)
    TextView errorText;
    @BindView(R.id.error_retry_text)
    TextView errorRetryText;
    @BindView(R.id.chart_spinner)
    Spinner spinner;
    @BindView(R.id.meridian_line)
    View mMeridianLine;
    @BindView(R.id.xaxis_label)
    TextView mXAxisLabel;
    @BindView(R.id.nodata_text)
    TextView mNoData;
    @BindView(R.id.total_value)
    TextView mTotalAmountField;
    @BindView(R.id.lineitems)
    LinearLayout mDetailsContainer;
    @BindView(R.id.report_time)
    TextView reportTime;
    @BindView(R.id.time_frame)
    TextView timeFrame;
    private UsageChartHelper chartHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_details_activity);
        ButterKnife.bind(this);
        // The presenter object is not stored here; the field is filled only when setPresenter is
        // called.
        new InternetDetailsPresenterImpl(this, DataManager.getInstance());
        // Must follow ButterKnife.bind because setupViews dereferences the bound fields.
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
        loadData();
        AnalyticsTracker.trackEvent("MonthInternetUsage");
    }

    @Override
    public void setPresenter(InternetDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showContent() {
        hideProgress();
        mainContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUsage(UsageData data) {
        reportTime.setVisibility(View.VISIBLE);
        // The timestamp is the device time at render, on a 12-hour clock with an AM/PM marker, not
        // a time taken from the usage data.
        reportTime.setText(getString(R.string.updated_on) + " " + DateFormatter.format("dd' 'MMM,' 'hh:mm a", new Date()));
        if (data.getItems().size() > 0) {
            mNoData.setVisibility(View.GONE);
        } else {
            mNoData.setVisibility(View.VISIBLE);
            AnalyticsTracker.trackEvent("EmptyInternetUsage");
        }

        // The chart receives the full data first; the list below it starts with no bar selected.
        chartHelper.setData(data);

        try {
            // Any exception while building the list is only logged, so it does not propagate out
            // of showUsage.
            updateDetails(-1, data.getItems());//default to no selection
        } catch (Exception e) {
            Timber.d("Exception");
        }
    }

    @Override
    public void showError() {
        hideProgress();
        errorLayout.setVisibility(View.VISIBLE);
        AnalyticsTracker.trackEvent("ErrorInternetUsage");
    }

    @OnClick(R.id.tbar_back_icon)
    public void backPressed() {
        super.onBackPressed();
    }

    private void setupViews() {
        errorText.setText(R.string.internet_details_error_text);
        // Retry reloads with whatever period is currently selected.
        errorRetryText.setOnClickListener(this::onRetryClicked);

        chartHelper = new UsageChartHelper(chart);
        // Chart taps report a bar index together with the item list, and both flow into
        // updateDetails.
        chartHelper.setOnItemSelectedListener(this::onChartItemSelected);
        period = Period.DAY;

        // Which option list is used depends on configuration; in the listener, positions 0, 1 and
        // 2 map to day, week and month.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, AppConfig.isMonthlyUsageEnabled() ? R.array.data_usage_options_day_week_month
                : R.array.data_usage_options_day_week, R.layout.interrnet_details_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Timber.d("DATAUSAGE", String.format("Switch %d  %d", position, id));
                // A position outside 0 to 2 leaves period unchanged but still refreshes the label
                // and reloads.
                switch (position) {
                    case 0: //Day
                        period = Period.DAY;
                        mXAxisLabel.setText(App.getInstance().getString(R.string.datausage_xaxis_hours));
                        mMeridianLine.setVisibility(View.VISIBLE);
                        AnalyticsTracker.trackEvent("TodayInternetUsage");
                        break;
                    case 1: //Week
                        period = Period.WEEK;
                        mXAxisLabel.setText(App.getInstance().getString(R.string.datausage_xaxis_days));
                        mMeridianLine.setVisibility(View.INVISIBLE);
                        AnalyticsTracker.trackEvent("WeekInternetUsage");
                        break;
                    case 2: //Month
                        mMeridianLine.setVisibility(View.INVISIBLE);
                        mXAxisLabel.setText(App.getInstance().getString(R.string.datausage_xaxis_days));
                        period = Period.MONTH;
                        AnalyticsTracker.trackEvent("MonthInternetUsage");
                        break;
                }
                // The label reads the period that was just set, so this call must follow the
                // switch.
                timeFrame.setText(InternetDetailsActivity.this.getTimeFrameLabel());
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setAdapter(adapter);
    }

    private void onRetryClicked(final View view) {
        loadData();
        AnalyticsTracker.trackRetry(period.getLabel());
    }

    private void onChartItemSelected(final int periodIndex, final List<UsageItem> usageItems) {
        // -1 is the deselect index, so only real bar selections are tracked.
        if (periodIndex != -1) {
            AnalyticsTracker.trackChartSelection(period.getLabel(), periodIndex);
        }

        updateDetails(periodIndex, usageItems);
    }

    /**
     * Every load shows the meridian line for Day and hides it for the other periods.
     */
    protected void loadData() {
        showLoading();
        // Setting visibility here keeps the meridian line in step with period on retries as well
        // as on spinner changes.
        mMeridianLine.setVisibility(period == Period.DAY ? View.VISIBLE : View.INVISIBLE);
        presenter.loadUsage(period);
    }

    /**
     * Hides the error and content layouts together, so only progress shows while a request is
     * pending; showContent and showError each hide progress again.
     */
    private void showLoading() {
        errorLayout.setVisibility(View.GONE);
        mainContentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    protected void updateDetails(final int periodIndex, final List<UsageItem> usageItems) {
        //Total data used for the selection
        final String usedDataString = StringUtils.formatBytes(totalUsage(periodIndex, usageItems));
        mTotalAmountField.setText(AppConfig.formatAmount(usedDataString));

        //Load current items, best number on top ranked by selection
        final List<UsageItem> visibleItems = topItems(periodIndex, usageItems);

        // Because && binds tighter than ||, this falls back in two cases. One is when a bar is
        // selected but no item has usage for it. The other is when the list holds exactly one item
        // whose usage for the index is zero. The recursive call clears the chart highlight and
        // shows the whole period.
        if (periodIndex != -1 && visibleItems.size() < 1 || (visibleItems.size() == 1 && visibleItems.get(0).getUsage(periodIndex) == 0)) {
            //nothing to list for the selected entry, fall back to no selection
            chartHelper.setHighlighted(false);
            updateDetails(-1, usageItems);
            return;
        }

        // Old rows are removed first, so repeated calls replace the list instead of appending to
        // it.
        mDetailsContainer.removeAllViews();

        final LayoutInflater layoutInflater = getLayoutInflater();
        // Bars are scaled against the largest listed usage, so the top row fills its bar. For
        // example, a maximum of 500 and an item of 125 gives a range of 0 to 0.25.
        final float maxUsage = maxUsage(periodIndex, visibleItems);
        for (final UsageItem bucketUsage : visibleItems) {
            // Inflated without a parent; the row is attached by addView below.
            final View lineItem = layoutInflater.inflate(R.layout.data_usage_line_item, null);
            ((TextView) lineItem.findViewById(R.id.service_label)).setText(bucketUsage.getName());

            final JuvoProgressBar progressBar = lineItem.findViewById(R.id.asset_bar);
            progressBar.setProgressColor(bucketUsage.getColor());
            progressBar.setPercentRange(0, bucketUsage.getUsage(periodIndex) / maxUsage);
            progressBar.prepareAnimation();
            progressBar.postInvalidate();

            final ImageView appIcon = lineItem.findViewById(R.id.icon);
            //Set the icon
            if (!StringUtils.isEmpty(bucketUsage.getIconUrl())) {
                Picasso.with(this).load(bucketUsage.getIconUrl()).into(appIcon);
            } else {
                Timber.e("DATAUSAGE", String.format("Empty path??? %s", bucketUsage.getIconUrl()));
            }

            ((TextView) lineItem.findViewById(R.id.service_total)).setText(AppConfig.formatAmount(StringUtils.formatBytes(bucketUsage.getUsage(periodIndex))));
            mDetailsContainer.addView(lineItem);
        }

        AnalyticsTracker.trackUsageDetails(period.getLabel(), visibleItems, usedDataString);
    }

    /**
     * Ranks items by usage for periodIndex, highest first, and keeps the leading items with
     * nonzero usage, up to 10. When ten are kept, all later items are summed into one extra row if
     * the sum is positive. With 13 used items, rows 0 to 9 are kept and rows 10 to 12 become the
     * extra row. With 7 used items, the first zero stops the scan and no extra row is added.
     */
    private List<UsageItem> topItems(final int periodIndex, final List<UsageItem> usageItems) {
        // Sorting a copy leaves the caller's list order untouched.
        final List<UsageItem> clone = new ArrayList<>(usageItems);
        Collections.sort(clone, new UsageComparator(periodIndex));

        int index = 0;
        for (UsageItem usageItem : clone) {
            // Because the list is sorted in descending order, the first zero means every later
            // item is zero too.
            if (usageItem.getUsage(periodIndex) == 0) {
                break;
            }

            if (index == 10) {
                //at most 10 items are listed on their own, the rest is summed up
                break;
            }

            index++;
        }

        final List<UsageItem> apps = new ArrayList<>(clone.subList(0, index));
        // With exactly ten items the remainder is empty, sums to zero and adds no row.
        if (index == 10 && clone.size() >= 10) {
            long other = 0;
            for (final UsageItem usageItem : clone.subList(10, clone.size())) {
                other += usageItem.getUsage(periodIndex);
            }

            // Sized so that slot periodIndex exists; with periodIndex -1 it is a single zero slot
            // and the sum is not stored in it.
            final long[] otherStats = new long[Math.max(1, periodIndex + 1)];
            if (periodIndex >= 0) {
                otherStats[periodIndex] = other;
            }
            if (other > 0) {
                apps.add(new UsageItem(getString(R.string.other_apps), "", otherStats, other, -6690305, ""));
            }
        }
        return apps;
    }

    private long totalUsage(final int periodIndex, final List<UsageItem> usageItems) {
        long usage = 0;
        for (final UsageItem usageItem : usageItems) {
            usage += usageItem.getUsage(periodIndex);
        }

        return usage;
    }

    /**
     * Returns 0 for an empty list or when every usage is zero.
     */
    private long maxUsage(final int periodIndex, final List<UsageItem> usageItems) {
        long max = 0;
        for (final UsageItem usageItem : usageItems) {
            if (usageItem.getUsage(periodIndex) > max) {
                max = usageItem.getUsage(periodIndex);
            }
        }

        return max;
    }

    protected String getTimeFrameLabel() {
        // Indexed by Calendar.MONTH, which counts from 0 for January, so the array must list the
        // months in order.
        final String[] monthsInYearArray = getResources().getStringArray(R.array.months_in_year_array);
        final Calendar now = Calendar.getInstance();
        switch (period) {
            case DAY:
                return (monthsInYearArray[now.get(Calendar.MONTH)] + " " + now.get(Calendar.DATE)).toUpperCase();
            case WEEK:
            case MONTH:
                final Calendar today = Calendar.getInstance();
                // Moving back getDays() minus 1 days makes the range span getDays calendar days
                // ending today. With 7 days and today the 10th, the start is the 4th. Calendar
                // rolls into the previous month when needed, which is why the start month is read
                // from now.
                now.add(Calendar.DAY_OF_MONTH, -period.getDays() + 1);
                return (monthsInYearArray[now.get(Calendar.MONTH)] + "  " + now.get(Calendar.DATE) + " - " + monthsInYearArray[today.get(Calendar.MONTH)] + "  " + today.get(Calendar.DATE)).toUpperCase();
        }

        // Reached only for a period not handled by the cases above.
        return null;
    }

    /**
     * Orders items by usage at one period index in descending order; compareValues returns 1 when
     * the first value is smaller, which puts larger usage earlier.
     */
    public class UsageComparator implements Comparator {
        int periodIndex = 0;

        @Override
        public int compare(Object first, Object second) {
            return compareUsage((UsageItem) first, (UsageItem) second);
        }

        UsageComparator(final int periodIndex) {
            this.periodIndex = periodIndex;
        }

        public int compareUsage(final UsageItem first, final UsageItem second) {
            return compareValues(first.getUsage(periodIndex), second.getUsage(periodIndex));
        }

        public int compareValues(final long first, final long second) {
            if (first < second) {
                return 1;
            } else if (first > second) {
                return -1;
            }

            return 0;
        }
    }
}

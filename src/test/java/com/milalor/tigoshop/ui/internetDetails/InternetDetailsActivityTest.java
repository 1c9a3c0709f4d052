/*
 * Checks the data-usage screen against figures recomputed from the same shop data. totals() asks
 * DataManager for a period's usage and sorts each app's amount from highest to lowest, and the
 * tests compare these with the rendered rows, the total and the bar chart. Loading is
 * asynchronous, so every path waits through waitForContent() or Waits.until until the content is
 * visible, the progress view is gone and rows exist. AnalyticsTracker is cleared after sign-in so
 * that last() and last(name) only see events raised by the screen.
 */
package com.milalor.tigoshop.ui.internetDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonArray;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.Waits;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.DateFormatter;
import com.milalor.tigoshop.util.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InternetDetailsActivityTest {

    @Rule
    public final ShopRule shop = new ShopRule();

    /**
     * Replaced by start() or by a test that builds its own activity; the helpers always read the
     * latest one.
     */
    private InternetDetailsActivity activity;

    @Before
    public void signIn() throws Exception {
        shop.signIn();
        AnalyticsTracker.clear();
    }

    @Test
    public void showsTheDaysTotalTheTopTenAppsAndTheRestAsOtherApps() {
        start();
        // One day, whole-period total per app, highest first.
        long[] totals = totals(1, -1);
        // A single day is drawn as 24 hourly bars.
        assertEquals(24, chart().getBarCount());
        assertEquals(AppConfig.formatAmount(StringUtils.formatBytes(Arrays.stream(totals).sum())), text(activity, R.id.total_value));
        // The fixture day has twelve apps: the top ten get their own rows, and the remaining two
        // are merged into the eleventh row.
        assertEquals(12, totals.length);
        List<String[]> rows = rows();
        assertEquals(11, rows.size());
        assertEquals(bytes(totals[0]), rows.get(0)[1]);
        assertEquals(bytes(totals[9]), rows.get(9)[1]);
        assertEquals(activity.getString(R.string.other_apps), rows.get(10)[0]);
        // The "other apps" row sums the apps ranked 11th and 12th, that is indexes 10 and 11.
        assertEquals(bytes(totals[10] + totals[11]), rows.get(10)[1]);
        // Opening the screen leaves trackUsageDetails as the latest event.
        assertEquals("trackUsageDetails", last().name);
    }

    @Test
    public void tappingABarShowsThatHoursAppsAndAnEmptyHourFallsBackToTheDay() {
        synchronized (shop.server.shop) {
            // Zeroes hour index 3 on the server before the screen loads, so that tapping bar 3
            // later hits an empty hour.
            shop.server.shop.data.getAsJsonObject("usage").getAsJsonArray("hours").set(3, new com.google.gson.JsonPrimitive(0));
        }
        start();
        tap(20);
        assertEquals(20, chart().getSelectedBar());
        assertEquals(Arrays.asList("Day", 20), last("trackChartSelection").values);
        // Each app's usage at hour index 20, sorted the same way as the rows.
        long[] hour = totals(1, 20);
        assertEquals(AppConfig.formatAmount(StringUtils.formatBytes(Arrays.stream(hour).sum())), text(activity, R.id.total_value));
        assertEquals(bytes(hour[0]), rows().get(0)[1]);

        tap(3);
        // Tapping an empty hour clears the selection to -1, and the rows go back to the day's
        // totals.
        assertEquals(-1, chart().getSelectedBar());
        assertEquals(bytes(totals(1, -1)[0]), rows().get(0)[1]);
    }

    @Test
    public void eachPeriodHasItsBucketsAndLabels() throws Exception {
        start();
        assertEquals(activity.getString(R.string.datausage_xaxis_hours), text(activity, R.id.xaxis_label));
        Spinner spinner = activity.findViewById(R.id.chart_spinner);
        // Three periods are offered while monthly usage is enabled.
        assertEquals(3, spinner.getAdapter().getCount());

        select(1);
        assertEquals(7, chart().getBarCount());
        assertEquals(activity.getString(R.string.datausage_xaxis_days), text(activity, R.id.xaxis_label));
        String[] months = activity.getResources().getStringArray(R.array.months_in_year_array);
        // A 7-bar window starts six days before now, at 86,400,000 ms per day: today plus six
        // earlier days.
        Date weekAgo = new Date(System.currentTimeMillis() - 6 * 86_400_000L);
        // The expected prefix is the month name, two spaces, the day of the month and " - ",
        // upper-cased; Date.getMonth() is zero-based and matches the array index.
        assertTrue(text(activity, R.id.time_frame).startsWith((months[weekAgo.getMonth()] + "  " + weekAgo.getDate() + " - ").toUpperCase()));
        assertEquals(bytes(totals(7, -1)[0]), rows().get(0)[1]);

        select(2);
        assertEquals(30, chart().getBarCount());
        assertEquals(bytes(totals(30, -1)[0]), rows().get(0)[1]);

        shop.server.shop.setConfig("monthly_usage_enabled", false);
        // The config is reloaded before the new activity starts, so that activity builds its
        // spinner with only two periods.
        ShopRule.await(DataManager.getInstance().loadConfig());
        start();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.chart_spinner)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        shop.server.shop.setConfig("maintenance", true);
        // Built directly rather than through start(), because waitForContent() could never succeed
        // while the load fails.
        activity = Robolectric.buildActivity(InternetDetailsActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_layout);
        Waits.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.internet_details_error_text), text(activity, R.id.store_error_text));

        shop.server.shop.setConfig("maintenance", false);
        activity.findViewById(R.id.error_retry_text).performClick();
        waitForContent();
        assertEquals(View.GONE, error.getVisibility());
        // The retry event carries only the current period, "Day".
        assertEquals(Arrays.asList("Day"), last("trackRetry").values);
    }

    private void start() {
        activity = Robolectric.buildActivity(InternetDetailsActivity.class).setup().get();
        waitForContent();
    }

    private void waitForContent() {
        Waits.until(() -> activity.findViewById(R.id.main_content).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE
                && ((LinearLayout) activity.findViewById(R.id.lineitems)).getChildCount() > 0);
    }

    private void select(int position) {
        ((Spinner) activity.findViewById(R.id.chart_spinner)).setSelection(position);
        // Positions 1 and 2 mean 7 and 30 buckets; position 0 is never passed. Waiting for the bar
        // count first makes sure the new period has arrived before waitForContent(), which the old
        // rows would already satisfy.
        int buckets = position == 1 ? 7 : 30;
        Waits.until(() -> chart().getBarCount() == buckets);
        waitForContent();
    }

    private void tap(int bar) {
        BarChart chart = chart();
        // Aims at the centre of the bar, assuming the bars span the chart's width evenly: bar 20
        // of 24 on a 480-pixel chart gives x = 20.5 * 480 / 24 = 410.
        float x = (bar + 0.5f) * chart.getWidth() / chart.getBarCount();
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        // Runs the work posted by the touch so the selection is applied before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BarChart chart() {
        return activity.findViewById(R.id.internet_usage_chart);
    }

    /** Each app's usage in the bucket (-1: the period), as the shop computes it, highest first. */
    private long[] totals(int days, int bucket) {
        ShopModels.DataUsage usage = ShopRule.await(DataManager.getInstance().getDataUsage(days, DateFormatter.format("yyyy-MM-dd", new Date())));
        // Bucket -1 takes each app's period total; any other value takes that index of its usage
        // array. Boxing is needed because a primitive stream can only sort ascending.
        return usage.getApps().stream().mapToLong(app -> bucket == -1 ? app.getTotal() : app.getUsage()[bucket])
                .boxed().sorted((a, b) -> Long.compare(b, a)).mapToLong(Long::longValue).toArray();
    }

    /** The usage rows: label and total. */
    private List<String[]> rows() {
        LinearLayout items = activity.findViewById(R.id.lineitems);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            rows.add(new String[]{text(items.getChildAt(i), R.id.service_label), text(items.getChildAt(i), R.id.service_total)});
        }
        return rows;
    }

    private static String bytes(long bytes) {
        return AppConfig.formatAmount(StringUtils.formatBytes(bytes));
    }

    private static String text(Object parent, int id) {
        // Activity and View share no type that declares findViewById, so either one is accepted
        // and cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static AnalyticsTracker.Event last() {
        List<AnalyticsTracker.Event> events = AnalyticsTracker.getEvents();
        // Throws if nothing was recorded.
        return events.get(events.size() - 1);
    }

    /**
     * Returns the latest event with that name, or null if there is none, so an absent event fails
     * when .values is read.
     */
    private static AnalyticsTracker.Event last(String name) {
        AnalyticsTracker.Event found = null;
        for (AnalyticsTracker.Event event : AnalyticsTracker.getEvents()) {
            if (event.name.equals(name)) {
                found = event;
            }
        }
        return found;
    }
}

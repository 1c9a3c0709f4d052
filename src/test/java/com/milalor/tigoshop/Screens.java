/*
 * Helpers that drive activities under Robolectric and wait for their asynchronous work. The static
 * block wraps every task RxJava schedules, so running counts tasks in flight. settle uses that
 * count together with the main looper's idle state to decide a screen is quiet. open, openNext,
 * click and later all end in settle, so callers read views only after background results have been
 * posted back. The other helpers read screens or play gestures: browse follows a redirect, texts
 * collects visible text, row lays a list out, and pull fires a swipe-refresh listener.
 */
package com.milalor.tigoshop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives screens as the host does: opens them from the intents the app starts, and lets their work come back. */
public final class Screens {

    /** The app's background work, which runs on RxJava's schedulers, counted while it runs. */
    private static final AtomicInteger running = new AtomicInteger();

    static {
        // The handler is installed once, when the class loads. It wraps each scheduled task so the
        // count rises before the task runs and falls in finally, even when the task throws.
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            running.incrementAndGet();
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    private Screens() {
    }

    /**
     * Creates, starts and resumes the activity the intent names, then lets its first loads come back.
     * The host is put in touch mode first, as a phone's screen is, so focus does not scroll lists.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent of the next activity the app started, from any screen. */
    public static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test when the app started no activity since the last check.
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** Opens the next activity the app started, checking that it is of the given type. */
    public static <T extends Activity> T openNext(Class<T> type) {
        Intent intent = nextStarted();
        // Only an explicit intent naming exactly this class passes; an implicit intent fails here.
        assertTrue(intent.toString(), intent.getComponent() != null
                && intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    /** Runs the main looper until the work done off the main thread has come back and all is quiet for 200 ms. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 10 s settle returns without failing, unlike Waits.until.
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        // The loop ends once 200 ms pass with the looper idle and no task running, checked every
        // 10 ms. Any sign of work restarts the quiet period, so a task ending at 150 ms delays the
        // return until at least 350 ms.
        while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < end) {
            if (!looper.isIdle() || running.get() > 0) {
                // Idling runs what background threads have posted; they may post again afterwards,
                // which is why the loop keeps checking.
                looper.idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the given time pass on the main looper's clock, then settles. */
    public static void later(long millis) {
        // Advancing the looper clock runs delayed messages due within the window; settle then
        // waits for work those messages started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public static void click(View view) {
        // performClick returns false when the view has no click listener, which fails the
        // assertion.
        assertTrue("not clickable: " + view, view.performClick());
        settle();
    }

    /** What the host's browser does with a page the app opens: the app link the page redirects to. */
    public static Intent browse(Intent view) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are not followed, so the Location header naming the app link can be read
        // instead of being fetched.
        page.setInstanceFollowRedirects(false);
        // Integer division by 100 accepts any 3xx status, for example 302 / 100 = 3.
        assertTrue("no redirect from " + view.getDataString(), page.getResponseCode() / 100 == 3);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
    }

    /** The texts the activity's visible views show, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the view and its visible children show, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; the rest appear in depth-first order, each parent's text
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list's row at the position, the list laid out at its full height as on a screen tall enough for all. */
    public static View row(RecyclerView list, int position) {
        // The width is fixed at 1080 px and the height is unspecified, so the list measures to the
        // height of all its rows; laid out at that height, every position gets a view holder to
        // find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a pull down does once released: the spinner shows and the layout's listener runs (Robolectric plays no drag). */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from the private mListener field, because setRefreshing(true) shows
        // the spinner but does not call the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }
}

/*
 * Base class for the Robolectric tests of the app's jobs. @Before starts a fresh Backend and
 * @After stops it, so every test seeds and reads server rows through backend.state. The static
 * helpers drive screens the way a user would: click spaces its taps to get past ClickFilter, and
 * waitFor idles the main looper where Volley delivers its answers. nextStarted, openNext and
 * deliver then join the screens together by hand. Robolectric does not route started intents or
 * activity results between activities that were built separately.
 */
package com.calvolia.bus93;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the backend stand-in runs for each test; helpers drive the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new instance is created for every test. Its state is where tests put the rows the server
     * answers with and where they check what requests changed.
     */
    protected Backend backend;
    /**
     * This field is static, so the click spacing also holds across helper calls and from one test
     * to the next.
     */
    private static long lastClick;

    /**
     * holds may throw, so lambdas can call JSONObject.getString and similar methods without
     * wrapping them.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Makes the server answer a path ("Controller/action") with an error, as when the network or server fails. */
    protected void failing(String path) {
        // The handler throws on every call to that path, so every request to it during the test
        // gets an error instead of data.
        backend.on(path, p -> {
            throw new Exception("server down");
        });
    }

    /** Idles the main looper (where Volley delivers) until the condition holds. */
    public static void waitFor(Condition condition) throws Exception {
        // The deadline is 10 s of wall-clock time. The condition is checked before any idling, so
        // a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs the tasks queued on the main looper, such as Volley response deliveries.
            // The short sleep gives the network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Clicks a view, spaced from the last click since the app's ClickFilter drops clicks within 500 ms. */
    public static void click(View view) throws Exception {
        // With the last click at t=1000 and now at t=1200, the wait is 350 ms and the click lands
        // at 1550. The 550 leaves 50 ms of margin over the 500 ms filter.
        long wait = lastClick + 550 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        view.performClick();
        // The time is taken after performClick, and the idle then runs any work the click posted.
        lastClick = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user registered on the server and signed in on the device, as a successful sign-in leaves it. */
    protected State.User signIn(String phone, String password) {
        State.User user = backend.state.addUser(phone, password);
        // Only the device side of a sign-in is written here: the vid goes into SharedPreference
        // and no request is sent to the backend.
        SharedPreference.set(user.vid, RuntimeEnvironment.getApplication());
        return user;
    }

    /** The intent of the next screen started, waiting for it. */
    public static Intent nextStarted() throws Exception {
        // peek leaves the intent in place. get then removes it, so the next call waits for the
        // intent that follows.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the next started screen, as the system would. */
    public static Activity openNext() throws Exception {
        return Screens.next(10000);
    }

    /** Opens a screen with an intent (extras as its caller gives them). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass replaces whatever component the intent had, so an intent captured from
        // nextStarted can be passed in as it is. setup takes the activity through create, start
        // and resume.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        // Idling runs work posted during setup before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of a TextView of a screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a TextView inside a view (e.g. a list row). */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows a pull-to-refresh list has, -1 before it has an adapter. */
    public static int rows(PullToRefreshListView list) {
        // -1 tells a list that has not loaded yet apart from one that loaded empty (0).
        return list.getRefreshableView().getAdapter() == null ? -1 : list.getRefreshableView().getAdapter().getCount();
    }

    /** The text of a TextView in a row of a pull-to-refresh list. */
    public static String text(PullToRefreshListView list, int row, int id) {
        ListView view = list.getRefreshableView();
        // A new row view is built from the adapter with no convertView, so the text comes from the
        // adapter's data and not from a row on screen.
        return ((TextView) view.getAdapter().getView(row, null, view).findViewById(id)).getText().toString();
    }

    /** Scrolls a pull-to-refresh list to its end and drags it up. */
    public static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // The list is scrolled to its last item first, because a pull up is meant to start at the
        // end of the list.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The gesture moves up 200 px (from y 400 to y 200) over 100 ms of event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** Scrolls a pull-to-refresh list to its start and drags it down. */
    public static void pullDown(PullToRefreshListView view) {
        // The list is scrolled to its first item, because a pull down is meant to start at the
        // top.
        view.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The gesture moves down 400 px (from y 200 to y 600) over 100 ms of event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Whether a pull-to-refresh view still shows its refreshing label (no onRefreshComplete yet). */
    public static boolean refreshing(PullToRefreshBase<?> view) {
        return view.isHeaderShown() || view.isFooterShown();
    }

    /** Whether every dialog shown so far is closed again. */
    public static boolean noDialogShowing() {
        // getShownDialogs also returns dialogs that have since been dismissed, so each one is
        // checked with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** Waits for a toast with the text. */
    public static void toast(String text) throws Exception {
        // Only the latest toast is compared. A matching toast that has been followed by another
        // one no longer counts.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes an app (by its package) installed on the device. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package is registered with the shadow package manager, so the app's lookups for that
        // package find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    public static void deliver(Activity caller, Intent started, Activity finished) {
        // The caller's onActivityResult runs with the finished screen's result code and result
        // intent.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}

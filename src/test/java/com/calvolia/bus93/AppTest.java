package com.calvolia.bus93;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the job tests: the backend stand-in runs for each test; helpers drive the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    private static long lastClick;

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

    /** Idles the main looper (where Volley delivers) until the condition holds. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Clicks a view, spaced from the last click since the app's ClickFilter drops clicks within 500 ms. */
    public static void click(View view) throws Exception {
        long wait = lastClick + 550 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        view.performClick();
        lastClick = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user registered on the server and signed in on the device, as a successful sign-in leaves it. */
    protected State.User signIn(String phone, String password) {
        State.User user = backend.state.addUser(phone, password);
        SharedPreference.set(user.vid, RuntimeEnvironment.getApplication());
        return user;
    }

    /** The intent of the next screen started, waiting for it. */
    public static Intent nextStarted() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the next started screen, as the system would. */
    public static Activity openNext() throws Exception {
        return Screens.next(10000);
    }

    /** Opens a screen with an intent (extras as its caller gives them). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

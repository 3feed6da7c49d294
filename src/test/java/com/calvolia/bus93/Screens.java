/*
 * Opens the app's screens one after another under Robolectric. launch builds the welcome screen
 * and waits for the screen its timer starts. next polls the application for the next started
 * intent and builds the activity class named in that intent's component. visibleText and
 * screenshot read what a screen shows, either by walking the view tree or by drawing the decor
 * view into a bitmap.
 */
package com.calvolia.bus93;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvolia.bus93.login.WecomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Drives the app's screens under Robolectric the way the program joins them: each started intent opens its screen. */
public final class Screens {
    /**
     * The class has static helpers only and is never instantiated.
     */
    private Screens() {
    }

    /** Starts the launcher and returns the screen its timer opens. */
    public static Activity launch() throws Exception {
        // The launcher activity itself is not kept; only the screen it starts is returned.
        Robolectric.buildActivity(WecomeActivity.class).setup();
        return next(5000);
    }

    /** Waits (idling the main looper) for the next started intent and opens its screen. */
    public static Activity next(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each call opens a new screen.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen was started");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The class named in the intent's component is loaded by name. asSubclass throws if that
        // class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of every shown TextView (buttons included), one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text add no line. Lines appear in depth-first order, following the
        // child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is set by the screen qualifier
        // the test runs under.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

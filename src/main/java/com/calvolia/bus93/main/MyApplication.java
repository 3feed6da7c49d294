/*
 * Holds process-wide state created once when the application starts: a static handle to itself,
 * the shared Volley queue and the initialised image loader. Screens register in two lists.
 * finishActivity drops a screen from both lists, while exit finishes every screen registered for
 * sign-out and then empties that list.
 */
package com.calvolia.bus93.main;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens, the screens that signing out closes, the app's Volley
 * queue, and sets up the image loader.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, so the static getters return null if they are read before the application
     * has started.
     */
    private static MyApplication instance;
    private static RequestQueue queues;
    private List<Activity> activityList = new ArrayList<Activity>();
    private List<Activity> exitList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        queues = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static RequestQueue getHttpQueues() {
        return queues;
    }

    /**
     * Appends without checking for duplicates; List.remove later takes out only one occurrence.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void addEXitactivity(Activity activity) {
        exitList.add(activity);
    }

    /**
     * Called when a screen is destroyed: it leaves both lists.
     */
    public void finishActivity(Activity activity) {
        activityList.remove(activity);
        exitList.remove(activity);
    }

    /**
     * Signing out: closes every screen of the exit list.
     */
    public void exit() {
        // Walks a copy, so removals made through finishActivity cannot disturb the loop.
        for (Activity activity : new ArrayList<Activity>(exitList)) {
            activity.finish();
        }
        // Cleared afterwards, so a later exit does not finish the same screens again.
        exitList.clear();
    }
}

package com.tincent.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tincent Android framework's application base: keeps the open activities, the
 * most recently resumed one last, so screens can find the top activity, close the others or all.
 */
public abstract class AbsApplication extends Application implements Runnable {

    private static AbsApplication sApp;
    private final List<Activity> mActivities = new ArrayList<>();

    public AbsApplication() {
        sApp = this;
    }

    /** The running application, for the framework's utilities that need a context. */
    public static AbsApplication getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivities.remove(activity);
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The most recently resumed activity still alive, or null when none is open. */
    public Activity getLastActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void finishOthers(Activity keep) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        finishOthers(null);
    }
}

/*
 * Application subclass that exposes itself through a static instance set in onCreate. It keeps a
 * list of activities registered via addActivity, so exit can finish each of them.
 */
package com.talnemex.travel.client;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class APP extends Application {

    /**
     * Null until onCreate runs.
     */
    private static APP instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 关闭所有已添加的界面 */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}

/*
 * Keeps a static list of activities without duplicates. destroyAll finishes each one not already
 * finishing and empties the list. An entry stays referenced until destroyAll, as there is no
 * single removal.
 */
package com.evdatec.yjonlinecourse.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，登录或退出时一起关闭
 */
public class SycActivity {
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void destroyAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}

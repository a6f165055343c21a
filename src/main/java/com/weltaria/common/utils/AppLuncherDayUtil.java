/*
 * Stores the first launch as a local day number on the first call and returns the days since it
 * plus one.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.TimeZone;

/** The launch day: counted in local calendar days from the first launch, which is day 1. */
public class AppLuncherDayUtil {

    private static final String SP_FIRST_LAUNCH_DAY = "dbt_first_launch_day";
    private static final AppLuncherDayUtil instance = new AppLuncherDayUtil();

    public static AppLuncherDayUtil getInstance() {
        return instance;
    }

    public synchronized int getLauncherDays(Context ctx) {
        long now = System.currentTimeMillis();
        // Adds the zone offset before dividing, so the day rolls over at local midnight; first day
        // 19000 and today 19002 give 3.
        int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS);
        int first = SharedPreferencesUtil.getInstance().getInt(ctx, SP_FIRST_LAUNCH_DAY, -1);
        // A negative value means nothing is stored yet, so the first call stores today and returns
        // 1.
        if (first < 0) {
            first = today;
            SharedPreferencesUtil.getInstance().setInt(ctx, SP_FIRST_LAUNCH_DAY, first);
        }
        return today - first + 1;
    }
}

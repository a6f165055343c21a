/*
 * Exercises UpdateSpUtil's daily display counter, its minute-based frequency check and its "not
 * today" flag, all kept in one SharedPreferences file that the test also edits directly to move
 * stored times into the past. The steps depend on their order: counts built up early are checked
 * later, and pushing the last display time back a full day then starts a fresh daily count.
 */
package com.lorlatra.common.appupdate.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateSpUtilTest {

    @Test
    public void dayCountAndFrequencyRules() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis())); // DateUtils' clock to now
        Context c = RuntimeEnvironment.getApplication();
        // The direct edits below reach UpdateSpUtil only if it reads this same file name.
        SharedPreferences sp = c.getSharedPreferences("dbt_update_app_config.xml", Context.MODE_PRIVATE);
        assertFalse(UpdateSpUtil.isDisplayFrequencyLimit(c, 30)); // never shown
        UpdateSpUtil.increaseTodayDisplayCount(c, -1); // no limit: not counted
        assertEquals(0, UpdateSpUtil.getDisplayCount(c));
        UpdateSpUtil.increaseTodayDisplayCount(c, 2);
        UpdateSpUtil.increaseTodayDisplayCount(c, 2);
        // Two counted displays against a limit of 2 reach it, a limit of 3 is not reached yet, and
        // a limit of 0 is never reached.
        assertTrue(UpdateSpUtil.isDisplayCountLimit(c, 2));
        assertFalse(UpdateSpUtil.isDisplayCountLimit(c, 3));
        assertFalse(UpdateSpUtil.isDisplayCountLimit(c, 0));
        // Both counted displays also stored the current time, so a 30-minute window is still open;
        // a window of 0 disables the check.
        assertTrue(UpdateSpUtil.isDisplayFrequencyLimit(c, 30));
        assertFalse(UpdateSpUtil.isDisplayFrequencyLimit(c, 0));
        // 31 minutes ago falls just outside the 30-minute window.
        sp.edit().putLong(UpdateSpUtil.ALERT_LAST_DISPLAY_TIME, System.currentTimeMillis() - 31 * 60_000).commit();
        assertFalse(UpdateSpUtil.isDisplayFrequencyLimit(c, 30));
        sp.edit().putLong(UpdateSpUtil.ALERT_LAST_DISPLAY_TIME, System.currentTimeMillis() - 86_400_000L).commit();
        assertFalse(UpdateSpUtil.isDisplayCountLimit(c, 2)); // a new day starts from 0
        UpdateSpUtil.increaseTodayDisplayCount(c, 2);
        // The count restarts at 1 because the last display now falls on an earlier day.
        assertEquals(1, UpdateSpUtil.getDisplayCount(c));
        sp.edit().putLong(UpdateSpUtil.TODAY_IS_NOT_NEED_SHOW, System.currentTimeMillis() - 86_400_000L).commit();
        assertFalse(UpdateSpUtil.todayIsNotNeedShow(c)); // "not today" was yesterday
        UpdateSpUtil.saveTodayIsNotNeedShow(c);
        assertTrue(UpdateSpUtil.todayIsNotNeedShow(c));
    }
}

/*
 * Tests AppsFlyerManagerImp through the manager DBTClient returns. setUp clears cached managers,
 * so each test starts on an uninitialised instance. Results are read from log lines under the
 * manager's tag, counted by substring with TestSupport.logs, and from values saved in
 * SharedPreferences. The tests cover conversion handling, organic-user exit, the stored IMEI and
 * tablet draws, the delayed start, day-start events, revenue scaling and the tt_register triggers.
 */
package com.weltaria.third.manager;

import static com.weltaria.third.manager.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Build;
import android.os.Process;

import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.UnionIdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerImpTest {

    private static final String TAG = "DBT-AppsFlyerManager";
    private AppsFlyerManagerImp af;

    @Before
    public void setUp() {
        freshManagers();
        af = (AppsFlyerManagerImp) DBTClient.getManager(AppsFlyerManager.class);
    }

    /**
     * media_source is URL-encoded, and the first test expects it decoded to "tik tok". af_siteid
     * is null.
     */
    private static Map<String, Object> conversion(String status) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", status);
        data.put("media_source", "tik%20tok");
        data.put("campaign", "spring");
        data.put("af_siteid", null);
        return data;
    }

    @Test
    public void initConversionAndEvents() {
        // Umeng is initialised first so the af_ids_compose event, counted under Umeng's tag, is
        // logged.
        DBTClient.getManager(UmengAnalyticManager.class).initSDK(app(), app().getThreadPool());
        af.initSDK(app(), false);
        assertTrue(af.isInitedAf);
        af.onConversionDataSuccess(conversion("Non-organic"));
        // Conversion handling finishes on the main looper, so idle() is needed before checking the
        // kill flag and the saved media, campaign and id.
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("tik tok", UnionIdUtils.getAppsflyerMedia(app()));
        assertEquals("spring", UnionIdUtils.getAppsflyerCamp(app()));
        assertFalse(UnionIdUtils.getAppsflyerId(app()).isEmpty());
        assertEquals(1, logs("DBT-UmengAnalyticManager", "onEvent=af_ids_compose"));
        af.onEventNextDayStart(app());
        // A count of 3 produces both af_level_achieved with af_level=3 and time_level_3.
        af.onEventOnLineTimeNum(3);
        assertEquals(1, logs(TAG, "AF事件上报：day_1_start"));
        assertEquals(1, logs(TAG, "AF事件上报：af_level_achieved,param{af_level=3}"));
        assertEquals(1, logs(TAG, "AF事件上报：time_level_3"));
    }

    @Test
    public void organicUserExitsWhileAfOrganicInstallIsZero() {
        af.initSDK(app(), false);
        af.onConversionDataSuccess(conversion("Organic"));
        idle();
        // An organic conversion kills the process while online af_organic_install is unset.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the kill record so the next check reflects only the second conversion.
        ShadowProcess.clearKilledProcesses();
        // With af_organic_install set to "1" online, an organic user is kept.
        online("af_organic_install", "1");
        af.onConversionDataSuccess(conversion("Organic"));
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void imeiAndTabletDrawsAreKept() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static that later tests share, so its real value is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        app().getApplicationInfo().targetSdkVersion = 22;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        try {
            // A stored draw of 2 blocks initialisation without drawing again.
            sp.setInt(app(), "dbt_appsflyer_error_imei_user", 2);
            af.initSDK(app(), false);
            assertFalse(af.isInitedAf);
            sp.setInt(app(), "dbt_appsflyer_error_imei_user", 0);   // no IMEI under Robolectric: a draw
            af.initSDK(app(), false);
            // With 0 stored, init draws 1 or 2 and saves it; 1 lets AppsFlyer start and 2 blocks
            // it.
            int drawn = sp.getInt(app(), "dbt_appsflyer_error_imei_user", 0);
            assertEquals(drawn == 1, af.isInitedAf);
            assertTrue(drawn == 1 || drawn == 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A new manager, so the tablet check runs on an uninitialised instance.
        freshManagers();
        af = (AppsFlyerManagerImp) DBTClient.getManager(AppsFlyerManager.class);
        // The +xlarge qualifier sets up the tablet case. SP_DBT_AF_PAD_FILTERED then follows the
        // same stored-draw rules as the IMEI key.
        RuntimeEnvironment.setQualifiers("+xlarge");
        sp.setInt(app(), AppsFlyerCommon.SP_DBT_AF_PAD_FILTERED, 2);
        af.initSDK(app(), false);
        assertFalse(af.isInitedAf);
        sp.setInt(app(), AppsFlyerCommon.SP_DBT_AF_PAD_FILTERED, 0);
        af.initSDK(app(), false);
        int drawn = sp.getInt(app(), AppsFlyerCommon.SP_DBT_AF_PAD_FILTERED, 0);
        assertEquals(drawn == 1, af.isInitedAf);
        assertTrue(drawn == 1 || drawn == 2);
    }

    @Test
    public void delayEndsWithPtaEvent() {
        af.initSDK(app(), true);
        af.onEventNextDayStart(app());
        af.onEventRevenue(app(), 2f, "ad", "v", "USD");
        // With the delay on, neither the day-1 event nor the revenue's in_app_purchase is logged.
        assertEquals(0, logs(TAG, "AF事件上报：day_1_start") + logs(TAG, "in_app_purchase"));
        // onPTAEvent(0) ends the wait: afDelayDone is saved, select_events_success is logged and
        // later events go out.
        af.onPTAEvent(0);
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean(app(), "afDelayDone", false));
        assertEquals(1, logs(TAG, "AF事件上报：select_events_success"));
        af.onEventNextDayStart(app());
        assertEquals(1, logs(TAG, "AF事件上报：day_1_start"));
        // the next launch no longer waits
        freshManagers();
        AppsFlyerManagerImp next = (AppsFlyerManagerImp) DBTClient.getManager(AppsFlyerManager.class);
        // With afDelayDone saved, init with delay true on a new manager sends events at once.
        next.initSDK(app(), true);
        next.onEventOnLineTimeNum(1);
        assertEquals(1, logs(TAG, "AF事件上报：time_level_1"));
    }

    @Test
    public void delayEndsWithManualStart() {
        af.initSDK(app(), true);
        // manualStartLogSession also ends the delay, so time_level_2 is logged.
        af.manualStartLogSession();
        af.onEventOnLineTimeNum(2);
        assertEquals(1, logs(TAG, "AF事件上报：time_level_2"));
    }

    @Test
    public void daysOneToSevenOnceEach() {
        af.initSDK(app(), false);
        long now = System.currentTimeMillis();
        // Today's day number in local time is epoch milliseconds plus the zone offset, divided by
        // 86,400,000 ms per day.
        int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
        for (int day = 1; day <= 8; day++) {
            // First launch day today - day + 1 makes today day number day; for example, day 1 is
            // today itself. Each day is fired twice but logged once for days 1 to 7, and never for
            // day 8.
            SharedPreferencesUtil.getInstance().setInt(app(), "dbt_first_launch_day", today - day + 1);
            af.onEventNextDayStart(app());
            af.onEventNextDayStart(app());
            assertEquals(day <= 7 ? 1 : 0, logs(TAG, "AF事件上报：day_" + day + "_start"));
        }
    }

    @Test
    public void revenueTimesProportion() {
        af.initSDK(app(), false);
        // Online proportion 0.5: 2 × 0.5 = 1.0.
        online("revenue_proportion", "0.5");
        af.onEventRevenue(app(), 2f, "ad", "v", "USD");
        assertEquals(1, logs(TAG, "af_revenue=1.0"));
        // An empty online value falls back to the ads constant: 2 × 0.3 = 0.6.
        online("revenue_proportion", "");
        String old = constant("revenue_proportion", "0.3");
        try {
            af.onEventRevenue(app(), 2f, "ad", "v", "USD");
            assertEquals(1, logs(TAG, "af_revenue=0.6"));
            // With no constant either, the expected 1.4 from 2 means a built-in factor of 0.7.
            constant("revenue_proportion", null);
            af.onEventRevenue(app(), 2f, "ad", "v", "USD");
            assertEquals(1, logs(TAG, "af_revenue=1.4"));
        } finally {
            constant("revenue_proportion", old);
        }
    }

    @Test
    public void ttRegisterOncePerInstallForEachTrigger() {
        af.initSDK(app(), false);
        af.onEventOnLineTime(590L, 30);
        af.onEventOnLineTime(620L, 30);
        af.onEventOnLineTime(650L, 30);
        af.onEventOnLineTime(2410L, 20);
        af.onEventOnLineTime(605L, 10); // play time counted again from less than 10 minutes
        // Read as seconds, 620 and 605 pass 600 and 2410 passes 2400. The 10-minute attempt is
        // logged twice, but time10 sends once; the repeat logs that it is not sent again. With
        // init's own send, tt_register goes out three times.
        assertEquals(2, logs(TAG, "10分钟尝试上报tt_register"));
        assertEquals(1, logs(TAG, "40分钟尝试上报tt_register"));
        for (String by : new String[]{"init", "time10", "time40"}) {
            assertEquals(1, logs(TAG, "tt_register上报，触发：" + by));
        }
        assertEquals(1, logs(TAG, "time10不再上报"));
        assertEquals(3, logs(TAG, "AF事件上报：tt_register"));
    }
}

/*
 * Tests ToutiaoAnalyticsManager from a fresh DBTClient by counting lines logged under the TeaAgent
 * and TeaEventUtils tags. Without delay, init and each call log at once. With delay, nothing is
 * logged until liveTime reaches the threshold, and then init happens once. A missing app id
 * constant shows a toast and kills the process five seconds later.
 */
package com.weltaria.third.manager;

import static com.weltaria.third.manager.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Process;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoAnalyticsManagerImpTest {

    private ToutiaoAnalyticsManager tt;

    @Before
    public void setUp() {
        freshManagers();
        tt = DBTClient.getManager(ToutiaoAnalyticsManager.class);
    }

    @Test
    public void initAtOnceThenEvents() {
        tt.initSDK(app(), false);
        tt.onResume(app());
        tt.setRegister("wx", true);
        tt.onEventPurchase("gem", "pack", "p1", 1, "alipay", "CNY", true, 6);
        tt.onPause(app());
        assertEquals(1, logs("TeaAgent", "init appName=game channel=official aid=164302"));
        assertEquals(1, logs("TeaAgent", "onResume"));
        assertEquals(1, logs("TeaEventUtils", "register method=wx success=true"));
        assertEquals(1, logs("TeaEventUtils", "purchase gem/pack/p1 x1 via alipay 6 CNY"));
        assertEquals(1, logs("TeaAgent", "onPause"));
    }

    @Test
    public void delayedUntilLiveTimePassesTheDelay() {
        // liveTime 239 is one short of 240, so no TeaAgent or TeaEventUtils line appears yet.
        app().setSharePrefParamValue("liveTime", "239");
        tt.initSDK(app(), true);
        tt.onResume(app());
        tt.setRegister("wx", true);
        tt.onEventOnLineTime(System.currentTimeMillis(), 1);
        assertEquals(0, teaCalls());
        app().setSharePrefParamValue("liveTime", "240");
        // At 240 this call starts the SDK. The repeated call does not init again, and only the
        // later onResume is logged.
        tt.onEventOnLineTime(System.currentTimeMillis(), 1);
        tt.onEventOnLineTime(System.currentTimeMillis(), 1);
        tt.onResume(app());
        assertEquals(1, logs("TeaAgent", "init"));
        assertEquals(1, logs("TeaAgent", "onResume"));
    }

    @Test
    public void onlineDelayOverridesFourMinutes() {
        // The online delay is in minutes: 0.5 gives 30, matching liveTime 30, just as the default
        // four minutes gives 240, so init happens at once.
        online("g_startAFDelayTime", "0.5");
        app().setSharePrefParamValue("liveTime", "30");
        tt.initSDK(app(), true);
        assertEquals(1, logs("TeaAgent", "init"));
    }

    @Test
    public void missingIdsToastAndExit() {
        String old = constant("TOUTIAO_APP_ID", null);
        try {
            tt.initSDK(app(), false);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("5秒后自动关闭"));
            // 4,900 ms after the toast the process is still alive; another 100 ms reaches 5,000
            // and it is killed.
            ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            constant("TOUTIAO_APP_ID", old);
        }
    }

    /**
     * An empty part matches every line under both tags.
     */
    private static int teaCalls() {
        return logs("TeaAgent", "") + logs("TeaEventUtils", "");
    }
}

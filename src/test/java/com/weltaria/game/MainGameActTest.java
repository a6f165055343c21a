package com.weltaria.game;

import static org.junit.Assert.*;

import android.os.Process;

import com.weltaria.common.UserApp;
import com.weltaria.third.manager.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

/** The start: MainGameAct sets the parts going, counts play time while resumed, and ends the game. */
@RunWith(RobolectricTestRunner.class)
public class MainGameActTest {

    static boolean logged(String tag, String part) {
        return TestSupport.logs(tag, part) > 0;
    }

    @Before
    public void setUp() {
        TestSupport.freshManagers(); // the managers and Umeng's init flag outlive a test
    }

    @Test
    public void startSetsThePartsGoingAndCountsPlayTimeWhileResumed() {
        ActivityController<MainGameAct> controller = Robolectric.buildActivity(MainGameAct.class).setup();
        MainGameAct act = controller.get();
        UserApp app = UserApp.curApp();
        assertSame(act, app.getMainAct());
        assertTrue(logged("DBT-UmengAnalyticManager", "初始化友盟"));
        assertTrue(logged("DBT-ToutiaoAnalyticsManager", "头条统计初始化"));
        assertTrue(logged("DBT-AppsFlyerManager", "AppsFlyer初始化"));
        assertTrue(logged("DBT-DBTShareConfigImp", "initConfig"));

        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertEquals("20", app.getSharePrefParamValue("liveTime", "0"));
        assertTrue(logged("DBTAppUpdate-ConfigManager", "initParams")); // the 10 s update check
        controller.pause(); // the 5 s since the last tick count too
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("25", app.getSharePrefParamValue("liveTime", "0"));
        for (int i = 0; i < 3; i++) { // stretches shorter than a tick, as when ads pause the game
            controller.resume();
            ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
            controller.pause();
        }
        assertEquals("52", app.getSharePrefParamValue("liveTime", "0"));
        controller.resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("62", app.getSharePrefParamValue("liveTime", "0"));

        act.finishAct();
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

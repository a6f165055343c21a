/*
 * Checks when KSAdApp inits its SDK, counting inits by the lines logged under the KsAdSDK tag.
 * Platform 711 schedules an init 2 s later, a direct initSDK inits at once, later calls add
 * nothing, and a process other than the app's main one never inits.
 */
package com.jh.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.jh.config.DAUAdPlatDistribConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KSAdAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingleton() {
        // The singleton keeps its init state, so it is cleared before each test to let every test
        // count from zero.
        KSAdApp.instance = null;
    }

    private static DAUAdPlatDistribConfig plat(int id) {
        DAUAdPlatDistribConfig c = new DAUAdPlatDistribConfig();
        c.platId = id;
        // The app id comes first; the first test finds 512300001 in the init log.
        c.adIdVals = "512300001,5123000011";
        return c;
    }

    private static int inits() {
        return ShadowLog.getLogsForTag("KsAdSDK").size();
    }

    /**
     * After 1999 ms nothing has run; one more millisecond reaches the 2000 ms delay and gives
     * exactly one init.
     */
    @Test
    public void listedPlatformInitsOnceTwoSecondsLater() {
        KSAdApp.getInstance().initAppPlatID(app, plat(711));
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(0, inits());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, inits());
        assertTrue(ShadowLog.getLogsForTag("KsAdSDK").get(0).msg.contains("appId=512300001"));
        // Neither a second platform nor a direct initSDK after the init adds another one.
        KSAdApp.getInstance().initAppPlatID(app, plat(719));
        KSAdApp.getInstance().initSDK(app, "512300001");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, inits());
    }

    /**
     * initSDK inside the 2 s window inits at once, and the scheduled init then adds none.
     */
    @Test
    public void initSdkWithinTheTwoSecondsInitsAtOnceAndOnlyOnce() {
        KSAdApp.getInstance().initAppPlatID(app, plat(711));
        KSAdApp.getInstance().initSDK(app, "512300001");
        assertEquals(1, inits());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, inits());
    }

    /**
     * Platform 101 schedules nothing, so only initSDK inits, and a repeated call is ignored.
     */
    @Test
    public void otherPlatformWaitsForInitSdk() {
        KSAdApp.getInstance().initAppPlatID(app, plat(101));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, inits());
        KSAdApp.getInstance().initSDK(app, "512300002");
        KSAdApp.getInstance().initSDK(app, "512300002");
        assertEquals(1, inits());
    }

    @Test
    public void otherProcessDoesNotInit() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.pid = Process.myPid();
        // The only running process with this pid is named package + ":push", so the app is not in
        // its main process and no init follows.
        p.processName = app.getPackageName() + ":push";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        KSAdApp.getInstance().initAppPlatID(app, plat(711));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, inits());
    }
}

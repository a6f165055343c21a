/*
 * Tests UmengAnalyticManager with MobclickAgent's static calls replaced by ShadowMobclickAgent,
 * which records them in a list. UMGameAgent calls are checked by their log lines instead. The
 * tests check that events reach Umeng after init, and that a privacy or GDPR refusal keeps every
 * call away. They also check that boolean map values arrive as strings and that a repeat count
 * yields separate events.
 */
package com.weltaria.third.manager;

import static com.weltaria.third.manager.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.UmengAnalyticManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmengAnalyticManagerImpTest.ShadowMobclickAgent.class)
public class UmengAnalyticManagerImpTest {

    /** Records what reaches the real MobclickAgent. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Synchronized because events may be recorded from pool threads while the test reads the
         * list. It is static, so setUp clears it before each test.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void onEvent(Context c, String id) {
            calls.add("onEvent " + id);
        }

        @Implementation
        protected static void onEventObject(Context c, String id, Map<String, Object> map) {
            // Records only the type of value "b", so a test can see whether a boolean was turned
            // into text.
            Object b = map.get("b");
            calls.add("onEventObject " + id + " " + (b == null ? "-" : b.getClass().getSimpleName()));
        }

        @Implementation
        protected static void onPageStart(String page) {
            calls.add("onPageStart " + page);
        }
    }

    private UmengAnalyticManager um;

    @Before
    public void setUp() {
        freshManagers();
        ShadowMobclickAgent.calls.clear();
        um = DBTClient.getManager(UmengAnalyticManager.class);
    }

    @Test
    public void initThenReportsReachUmeng() {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        um.initSDK(act, app().getThreadPool());
        um.initSDKInGameAct(act);
        um.onResume(act);
        um.onLevelStart("L1");
        um.onPageStart("shop");
        um.onEvent(app(), "open");
        assertEquals(1, logs("UMGameAgent", "init"));
        assertEquals(1, logs("UMGameAgent", "onResume"));
        assertEquals(1, logs("UMGameAgent", "startLevel L1"));
        assertTrue(ShadowMobclickAgent.calls.contains("onPageStart shop"));
        assertTrue(ShadowMobclickAgent.calls.contains("onEvent open"));
    }

    @Test
    public void privacyOrGdprRefusalKeepsUmengOff() {
        // Both with privacy refused and with privacy agreed but GDPR refused, init, onEvent and
        // initSDKInGameAct log and record nothing.
        app().setSharePrefParamValue("privacy_agree", "0");
        um.initSDK(app(), app().getThreadPool());
        um.onEvent(app(), "a");
        app().setSharePrefParamValue("privacy_agree", "1");
        app().setSharePrefParamValue("gdpr_agree", "0");
        um.initSDK(app(), app().getThreadPool());
        um.onEvent(app(), "b");
        um.initSDKInGameAct(Robolectric.buildActivity(Activity.class).get());
        assertTrue(ShadowMobclickAgent.calls.isEmpty());
        assertEquals(0, logs("UMGameAgent", "init"));
        app().setSharePrefParamValue("gdpr_agree", "1");
        um.initSDK(app(), app().getThreadPool());
        um.onEvent(app(), "c");
        // Once both are "1", only event c arrives; a and b were not kept for later.
        assertEquals(Collections.singletonList("onEvent c"), mine());
    }

    @Test
    public void boolsAsTextAndRepeatedEvents() throws Exception {
        um.initSDK(app(), app().getThreadPool());
        HashMap<String, Object> map = new HashMap<>();
        map.put("b", true);
        um.onEvent(app(), "m", map);
        um.onEvent(app(), "rep", 3);
        // The events run asynchronously, so the test waits up to about a second for four calls,
        // then 50 ms more so any extra call would show up.
        for (int i = 0; i < 50 && mine().size() < 4; i++) Thread.sleep(20);
        Thread.sleep(50);
        // The boolean true arrives as a String, and onEvent with count 3 produces three separate
        // onEvent calls.
        assertEquals("onEventObject m String", mine().get(0));
        assertEquals(Collections.nCopies(3, "onEvent rep"), mine().subList(1, mine().size()));
    }

    /** The calls of this test (AppsFlyer's own callback events may arrive late from other tests). */
    private static List<String> mine() {
        List<String> out = new ArrayList<>();
        synchronized (ShadowMobclickAgent.calls) {
            // A synchronizedList has to be locked while it is iterated. Calls containing " af_"
            // are left out.
            for (String c : ShadowMobclickAgent.calls) if (!c.contains(" af_")) out.add(c);
        }
        return out;
    }
}

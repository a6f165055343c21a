/*
 * Tests DBTShareConfigImp's share settings under Robolectric. initConfig runs a task on the app's
 * thread pool that loads the settings, and each getter returns either the loaded value or the
 * default it is given. Each test runs initConfig with no server or with ShareServer answering a
 * settings map, waits for the pool task, and then reads the getters. The share test opens the
 * chooser from MainGameAct and fires the chooser's result IntentSender. It then checks that
 * ShareComponentBroadcastReceiver logs the chosen package, reports an analytics event and is
 * unregistered.
 */
package com.weltaria.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;
import com.weltaria.common.UserApp;
import com.weltaria.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class DBTShareConfigImpTest {

    /**
     * Every test in the class uses this same object. Each test calls initConfig first, so its
     * checks depend on that call's outcome.
     */
    private final DBTShareConfigImp config = DBTShareConfigImp.getInstance();

    /** Runs initConfig and waits until its task on the app's pool has finished. */
    private void initConfig() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) UserApp.curApp().getThreadPool();
        // The count is read before initConfig, so the loop below sees only the task this call
        // adds; tasks finished by earlier calls are already in this number.
        long done = pool.getCompletedTaskCount();
        config.initConfig();
        // Polls up to 200 times at 50 ms, about 10 seconds, for the count to rise. The assertion
        // then fails the test if no new task completed in that time.
        for (int i = 0; i < 200 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(50);
        }
        assertTrue(pool.getCompletedTaskCount() > done);
    }

    /** Runs initConfig against the stand-in share server answering these settings. */
    private void initConfigAgainst(Map<String, String> settings) throws Exception {
        HttpsServer server = ShareServer.start(settings);
        try {
            initConfig();
        } finally {
            // Stopped with zero delay in finally, so the server is shut down even when the wait or
            // an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Reply fields for the server. With code "0" the first test expects all four values to be
     * stored; with "1" the defaults test expects every getter to fall back.
     */
    private static Map<String, String> settings(String code) {
        Map<String, String> m = new HashMap<>();
        m.put("code", code);
        m.put("shareUrl", "https://game.example/s");
        m.put("gameDesc", "Play with me");
        m.put("friendRoomUrl", "https://game.example/room");
        m.put("friendRoomDesc", "Join my room");
        return m;
    }

    @Test
    public void initConfigStoresServerSettings() throws Exception {
        initConfigAgainst(settings("0"));
        assertEquals("https://game.example/s", config.getShareUrl("d"));
        assertEquals("Play with me", config.getShareContent("d"));
        assertEquals("https://game.example/room", config.getFriendRoomShareUrl("d"));
        assertEquals("Join my room", config.getFriendRoomShareContent("d"));
    }

    @Test
    public void defaultsWhenServerDownOrCodeNotZero() throws Exception {
        // With no server running the load fails, and the getter returns its argument "d".
        initConfig();
        assertEquals("d", config.getShareUrl("d"));

        // Here the server is reachable, but code "1" still leaves all four getters on the default.
        initConfigAgainst(settings("1"));
        assertEquals("d", config.getShareUrl("d"));
        assertEquals("d", config.getShareContent("d"));
        assertEquals("d", config.getFriendRoomShareUrl("d"));
        assertEquals("d", config.getFriendRoomShareContent("d"));
    }

    @Test
    public void shareOpensChooserAndReportsChosenApp() throws Exception {
        initConfigAgainst(settings("0"));
        Activity activity = Robolectric.buildActivity(MainGameAct.class).setup().get();
        config.share(activity); // cancelled: the chooser sends nothing
        // Takes the first chooser off the started-activity queue, so the next read returns the
        // second share's chooser.
        shadowOf(activity).getNextStartedActivity();
        config.share(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me https://game.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
        // After two shares exactly one ShareComponentBroadcastReceiver is registered, so the
        // cancelled first share leaves no second receiver behind.
        assertEquals(1, receivers());

        // The system chooser: the user picks an app, the chooser sends its IntentSender.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        Intent picked = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "com.example.chat.ShareActivity"));
        // Sending the IntentSender with EXTRA_CHOSEN_COMPONENT acts as the chooser reporting the
        // picked app. Idling the main looper then delivers that broadcast.
        sender.sendIntent(activity, 0, picked, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Once it has handled the broadcast, the receiver is no longer registered, and it logs the
        // chosen package name exactly once.
        assertEquals(0, receivers());
        int reported = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShareComponentBroadcastReceiver.TAG)) {
            reported += item.msg.equals("share component:com.example.chat") ? 1 : 0;
        }
        assertEquals(1, reported);
        boolean event = false;
        // The analytics event must be named share, carry type=system and name the chosen package.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-UmengAnalyticManager")) {
            event |= item.msg.startsWith("onEvent=share,") && item.msg.contains("type=system")
                    && item.msg.contains("com.example.chat");
        }
        assertTrue(event);
    }

    /**
     * Counts the registered receivers that are ShareComponentBroadcastReceiver. Robolectric's list
     * holds ShadowApplication.Wrapper entries, hence the cast.
     */
    private static int receivers() {
        int n = 0;
        for (Object r : shadowOf(UserApp.curApp()).getRegisteredReceivers()) {
            if (((org.robolectric.shadows.ShadowApplication.Wrapper) r).broadcastReceiver
                    instanceof ShareComponentBroadcastReceiver) {
                n++;
            }
        }
        return n;
    }
}

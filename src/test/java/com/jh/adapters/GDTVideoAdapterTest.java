/*
 * Drives GDTVideoAdapter through request, show, reward and close on Robolectric's main looper. The
 * core listener is a dynamic proxy that writes each callback into events, and the tests check
 * which callbacks arrive, in what order, and when isLoaded holds. Ad ids come as one
 * comma-separated string.
 */
package com.jh.adapters;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.weltaria.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Plays the mediation core: it builds the adapter with its configs and its listener. */
@RunWith(RobolectricTestRunner.class)
public class GDTVideoAdapterTest {

    private final List<String> events = new ArrayList<>();

    private GDTVideoAdapter adapter(String ids) {
        Activity act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
        plat.platId = GDTVideoAdapter.ADPLAT_ID;
        plat.adIdVals = ids;
        DAUVideoCoreListener core = (DAUVideoCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DAUVideoCoreListener.class}, (p, m, a) -> {
                    // Records the method name, plus ':' and the second argument when there are at
                    // least two, so a reward whose second argument prints as empty shows as
                    // "onVideoRewarded:" and a failed load carries its message.
                    events.add(m.getName() + (a.length > 1 ? ":" + a[1] : ""));
                    return null;
                });
        return new GDTVideoAdapter(act, new DAUVideoConfig(), plat, core);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void requestShowRewardClose() {
        GDTVideoAdapter ad = adapter("1101152570,8863364436303842593");
        assertTrue(ad.startRequestAd());
        assertFalse(ad.isLoaded());
        // The load callback is posted to the main looper, so nothing counts as loaded until the
        // looper is idled.
        idle(1000);
        assertEquals(Arrays.asList("onVideoAdLoaded"), events);
        assertTrue(ad.isLoaded());
        String uuid = ad.getVideoUUID();
        assertTrue(uuid.endsWith("8863364436303842593"));
        // The verification id is 36 characters followed by the 19-digit placement id, 55
        // characters in all.
        assertEquals(36 + 19, uuid.length());

        ad.startShowAd();
        idle(0);
        assertEquals("onVideoStarted", events.get(1));
        // Showing uses up the ad: isLoaded is false as soon as playback starts.
        assertFalse(ad.isLoaded());
        idle(20000);
        assertEquals(Arrays.asList("onVideoAdLoaded", "onVideoStarted", "onVideoRewarded:", "onVideoCompleted", "onVideoAdClosed"), events);

        // a new request makes a new verification id; the SDK is initialised once at most
        assertTrue(ad.startRequestAd());
        assertNotEquals(uuid, ad.getVideoUUID());
        // At most one line under the GDTSdk tag means at most one SDK init across both requests.
        assertTrue(ShadowLog.getLogsForTag("GDTSdk").size() <= 1);
    }

    @Test
    public void refusedIdsAndFailedPlacement() {
        // A single id, or an empty second part, is refused at once. A blank placement passes this
        // check, but the load then fails with param code 5004.
        assertFalse(adapter("1101152570").startRequestAd());
        assertFalse(adapter("1101152570,").startRequestAd());
        GDTVideoAdapter ad = adapter("1101152570, ");
        assertTrue(ad.startRequestAd());
        idle(1000);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("onVideoAdFailedToLoad:paramCode : 5004"));
        assertFalse(ad.isLoaded());
    }

    /**
     * The xlarge qualifier gives a tablet configuration, where the adapter refuses to request and
     * reports nothing.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void tabletIsRefused() {
        GDTVideoAdapter ad = adapter("1101152570,8863364436303842593");
        assertFalse(ad.startRequestAd());
        idle(1000);
        assertTrue(events.isEmpty());
    }

    @Test
    public void resumeWhileShowingCloses() {
        GDTVideoAdapter ad = adapter("1101152570,8863364436303842593");
        ad.startRequestAd();
        idle(1000);
        // onResume before a show does nothing. After a show starts, the first onResume closes the
        // ad and the second adds no event.
        ad.onResume();
        assertEquals(1, events.size());
        ad.startShowAd();
        idle(0);
        ad.onResume();
        ad.onResume();
        assertEquals(Arrays.asList("onVideoAdLoaded", "onVideoStarted", "onVideoAdClosed"), events);
    }

    @Test
    public void expiredAdIsReloadedInsteadOfShown() {
        GDTVideoAdapter ad = adapter("1101152570,8863364436303842593");
        ad.startRequestAd();
        idle(1000);
        // By now the ad is nearly 30 minutes old, so it no longer counts as loaded and startShowAd
        // requests a fresh one instead of playing.
        idle(TimeUnit.MINUTES.toMillis(30) - 1500);
        assertFalse(ad.isLoaded());
        ad.startShowAd();
        idle(1000);
        assertEquals(Arrays.asList("onVideoAdLoaded", "onVideoAdLoaded"), events);
        assertTrue(ad.isLoaded());
    }
}

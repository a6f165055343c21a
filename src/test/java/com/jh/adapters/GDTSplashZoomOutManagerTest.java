/*
 * Checks GDTSplashZoomOutManager's zoom-out under Robolectric. A splash view laid out 50 px below
 * the top of a root FrameLayout is handed to the singleton. After the animation it must sit,
 * unscaled, in a small window added to the root near its bottom-right corner, and the callback
 * must have been told the start with 1000 and then the end.
 */
package com.jh.adapters;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GDTSplashZoomOutManagerTest {

    @Test
    public void splashEndsInCornerWindow() {
        Activity act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        View splash = new View(act);
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(-1, -1);
        below.topMargin = 50; // the splash starts below the container's top, as under a status bar
        root.addView(splash, below);
        // Runs the posted layout pass so the splash has a real size before the zoom-out reads it.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.getWidth() > 0);

        GDTSplashZoomOutManager m = GDTSplashZoomOutManager.getInstance();
        m.setSplashInfo(new SplashAD(), splash, act.getWindow().getDecorView());
        List<String> calls = new ArrayList<>();
        ViewGroup window = m.startZoomOut(root, root, new GDTSplashZoomOutManager.AnimationCallBack() {
            public void animationStart(int t) { calls.add("start" + t); }
            public void animationEnd() { calls.add("end"); }
        });
        assertNotNull(window);
        // The window comes back detached and joins the root only once the looper runs the
        // animation.
        assertNull(window.getParent());
        // 1100 ms covers the 1000 ms animation reported to animationStart.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        assertEquals(List.of("start1000", "end"), calls);
        assertSame(window, splash.getParent());
        assertSame(root, window.getParent());
        assertEquals(1f, splash.getScaleX(), 0f);
        int w = Math.round(Math.min(CommonUtil.getScreenWidth(act), CommonUtil.getScreenHeight(act)) * 0.3f);
        // Example: a 1080 x 1920 screen gives w = round(1080 * 0.3) = 324 and h = 324 * 16 / 9 =
        // 576.
        int h = w * 16 / 9;
        assertEquals(w, window.getLayoutParams().width);
        assertEquals(h, window.getLayoutParams().height);
        // The window is placed by translation, 6 dp from the root's right edge and 100 dp from its
        // bottom, each less the window's own size.
        assertEquals(root.getWidth() - CommonUtil.dip2px(act, 6) - w, window.getTranslationX(), 0.5f);
        assertEquals(root.getHeight() - CommonUtil.dip2px(act, 100) - h, window.getTranslationY(), 0.5f);

        // the stored splash was used up: a second zoom-out fails and takes the old window away
        assertNull(m.startZoomOut(root, root, null));
        assertNull(window.getParent());
    }
}

package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorlatra.common.appupdate.managers.UpdateHelper;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.AliDunManager;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.share.DBTShareConfigImp;

/**
 * The game's main activity base: its lifecycle sets the SDK's parts going, and while it is
 * resumed it counts play time into the stored "liveTime" (seconds): every tick, and at pause the
 * part of a tick played since the last one.
 */
public class MainGameAct extends Activity {

    /** Seconds between two play-time counts. */
    static final int PLAY_TIME_TICK = 10;

    private final UpdateHelper updateHelper = new UpdateHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** When play time was last counted (the resume or the last tick), in uptime ms. */
    private long lastCount;
    private final Runnable playTimeTick = new Runnable() {
        @Override
        public void run() {
            countPlayTime(PLAY_TIME_TICK);
            handler.postDelayed(this, PLAY_TIME_TICK * 1000L);
        }
    };

    private void countPlayTime(int seconds) {
        lastCount = SystemClock.uptimeMillis();
        UserApp app = UserApp.curApp();
        long liveTime = TypeUtil.ObjectToInt(app.getSharePrefParamValue("liveTime", "0")) + seconds;
        app.setSharePrefParamValue("liveTime", String.valueOf(liveTime));
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onEventOnLineTime(liveTime, seconds);
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTime(liveTime, seconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserApp app = UserApp.curApp();
        app.setMainAct(this);
        boolean delay = AdsContantReader.getAdsContantValueInt("AFDelayReport", 0) == 1;
        UmengAnalyticManager umeng = DBTClient.getManager(UmengAnalyticManager.class);
        umeng.initSDK(this, app.getThreadPool());
        umeng.initSDKInGameAct(this);
        DBTClient.getManager(ToutiaoAnalyticsManager.class).initSDK(this, delay);
        DBTClient.getManager(AppsFlyerManager.class).initSDK(getApplication(), delay);
        DBTClient.getManager(AliDunManager.class).init(this);
        // after the analytics managers' init, so that the "new version installed" event is sent
        updateHelper.onActivityCreate(this);
        DBTShareConfigImp.getInstance().initConfig();
        DBTClient.getManager(AppsFlyerManager.class).onEventNextDayStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHelper.onActivityResume();
        DBTClient.getManager(UmengAnalyticManager.class).onResume(this);
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onResume(this);
        lastCount = SystemClock.uptimeMillis();
        handler.postDelayed(playTimeTick, PLAY_TIME_TICK * 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(playTimeTick);
        countPlayTime((int) ((SystemClock.uptimeMillis() - lastCount) / 1000)); // the part of a tick played
        updateHelper.onActivityPause();
        DBTClient.getManager(UmengAnalyticManager.class).onPause(this);
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onPause(this);
    }

    @Override
    protected void onDestroy() {
        updateHelper.onActivityDestroy();
        super.onDestroy();
    }

    /** Ends the game. */
    public void finishAct() {
        UserApp.curApp().doAppExit();
    }
}

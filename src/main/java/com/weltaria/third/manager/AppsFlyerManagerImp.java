/*
 * Makes AppsFlyerCommon reachable through the AppsFlyerManager interface; each override passes its
 * arguments unchanged to the superclass, so all behavior lives in AppsFlyerCommon.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.managers.AppsFlyerManager;

/** The AppsFlyer manager DBTClient hands out: AppsFlyerCommon's entry points, opened to the start and the game. */
public class AppsFlyerManagerImp extends AppsFlyerCommon implements AppsFlyerManager {

    @Override
    public void initSDK(Application application, boolean delayReport) {
        super.initSDK(application, delayReport);
    }

    /**
     * MainGameAct passes the stored play-time total in seconds and the seconds just added, for
     * example 130 and 10 on a tick that follows a total of 120.
     */
    @Override
    public void onEventOnLineTime(Long onlineSecond, int addedSeconds) {
        super.onEventOnLineTime(onlineSecond, addedSeconds);
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        super.onEventOnLineTimeNum(level);
    }

    @Override
    public void onEventNextDayStart(Context ctx) {
        super.onEventNextDayStart(ctx);
    }

    @Override
    public void onEventRevenue(Context ctx, Float revenue, String contentType, String contentId, String currency) {
        super.onEventRevenue(ctx, revenue, contentType, contentId, currency);
    }
}

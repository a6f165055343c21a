package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/** AppsFlyer attribution: init (now or after the play-time delay), play-time, day-start, revenue and PTA events. */
public interface AppsFlyerManager {
    void initSDK(Application application, boolean delayReport);
    void onEventOnLineTime(Long onlineSecond, int addedSeconds);
    void onEventOnLineTimeNum(int level);
    void onEventNextDayStart(Context ctx);
    void onEventRevenue(Context ctx, Float revenue, String contentType, String contentId, String currency);
    void onEvent(Context ctx, String eventName);
    void onEvent(Context ctx, String eventName, Map<String, Object> param);
    void onPTAEvent(int i);
    void manualStartLogSession();
}

/*
 * Declares the analytics calls as one interface that DBTClient resolves by name to an
 * implementation or, where none is packaged, to an empty proxy. With the proxy every void call
 * does nothing and checkAndFilterBoolValue returns null.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/** Umeng analytics: init and every report call; the framework's events end here. */
public interface UmengAnalyticManager {
    void initSDK(Context context, String appid, String channel);
    /**
     * The second init form takes an executor in place of the app id and channel that the first one
     * takes.
     */
    void initSDK(Context mainActivity, ExecutorService threadPool);
    void initSDKInGameAct(Activity act);
    void setSessionContinueMillis(long millis);
    /**
     * onResume and onPause take an activity, while onAppEnterBackground and onAppEnterForeground
     * take a context, so activity-level and app-level lifecycle are reported through separate
     * calls.
     */
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onPageStart(String pageName);
    void onPageEnd(String pageName);
    void onLevelStart(String level);
    void onLevelFail(String level);
    void onLevelFinish(String level);
    void onBuyItem(String item, int itemNum, double priceInVirtualCurrency);
    void onEvent(Context context, String event);
    void onEvent(Context context, String event, String label);
    void onEvent(Context context, String event, HashMap<String, Object> map);
    /**
     * Returns a map; under DBTClient's empty proxy the result is null, so a caller that uses it
     * must handle null.
     */
    HashMap<String, Object> checkAndFilterBoolValue(HashMap<String, Object> map);
    void onEvent(Context context, String event_id, int n);
    void onEvent(Context context, String event_id, String label, int n);
    void onEventDuration(Context context, String event_id, int duration);
    void onEventDuration(Context context, String event_id, String label, int duration);
    void onEventValue(Context context, String event_id, HashMap<String, String> map, int value);
    void reportError(Context context, String msg);
    void onKillProcess(Context context);
    void onAppEnterBackground(Context context);
    void onAppEnterForeground(Context context);
    void setDebugMode(boolean debug);
}

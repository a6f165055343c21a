/*
 * Keeps one SharedPreferences flag per trigger name, so each trigger sends AppsFlyer's tt_register
 * event at most once per install. The public entry points differ only in the name they pass to one
 * shared reporting method.
 */
package com.weltaria.third.manager;

import android.content.Context;

import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * AppsFlyer's "tt_register" event: each trigger (AF init, launch day 2 or 3, 10 or 40 minutes of
 * play) reports it once per install.
 */
public class AppsFlyerEvent {

    private static final String SP_TT_REGISTER_DONE = "dbt_appsflyer_tt_register_done";

    public static void onEventTTRegisterToAFByInit(Context ctx) {
        reportTTRegister(ctx, "init");
    }

    public static void onEventTTRegisterToAFByDay2(Context ctx) {
        reportTTRegister(ctx, "day2");
    }

    public static void onEventTTRegisterToAFByDay3(Context ctx) {
        reportTTRegister(ctx, "day3");
    }

    public static void onEventTTRegisterToAFByTime10(Context ctx) {
        reportTTRegister(ctx, "time10");
    }

    public static void onEventTTRegisterToAFByTime40(Context ctx) {
        reportTTRegister(ctx, "time40");
    }

    /**
     * Synchronized so that two calls with the same trigger cannot both read the flag as unset. The
     * flag is written before the event is sent, so a send that fails is not tried again. Example:
     * "time10" uses the key dbt_appsflyer_tt_register_done_time10.
     */
    private static synchronized void reportTTRegister(Context ctx, String by) {
        String done = SP_TT_REGISTER_DONE + "_" + by;
        if (SharedPreferencesUtil.getInstance().getBoolean(ctx, done, false)) {
            AppsFlyerCommon.log("tt_register已上报，" + by + "不再上报");
            return;
        }
        SharedPreferencesUtil.getInstance().setBoolean(ctx, done, true);
        AppsFlyerCommon.log("tt_register上报，触发：" + by);
        DBTClient.getManager(AppsFlyerManager.class).onEvent(ctx, "tt_register");
    }
}

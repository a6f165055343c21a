package com.weltaria.third.manager;

import android.content.Context;

import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * AppsFlyer's "tt_register" event: reported once per install, by whichever trigger comes first
 * (AF init, launch day 2 or 3, 10 or 40 minutes of play).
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

    private static synchronized void reportTTRegister(Context ctx, String by) {
        if (SharedPreferencesUtil.getInstance().getBoolean(ctx, SP_TT_REGISTER_DONE, false)) {
            AppsFlyerCommon.log("tt_register已上报，" + by + "不再上报");
            return;
        }
        SharedPreferencesUtil.getInstance().setBoolean(ctx, SP_TT_REGISTER_DONE, true);
        AppsFlyerCommon.log("tt_register上报，触发：" + by);
        DBTClient.getManager(AppsFlyerManager.class).onEvent(ctx, "tt_register");
    }
}

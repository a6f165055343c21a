package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.CommonUtil;

import java.util.HashMap;

/** The activity-side helpers: online parameters, events (they end in the Umeng manager), market and screen. */
public class BaseActivityHelper {

    public static String getOnlineConfigParams(String key) {
        return DBTOnlineConfigAgent.getConfigParams(key);
    }

    public static String getOnlineConfigParams(Context context, String key) {
        return DBTOnlineConfigAgent.getConfigParams(key);
    }

    public static void onEvent(String eventId, String label) {
        DBTClient.getManager(UmengAnalyticManager.class).onEvent(UserApp.curApp(), eventId, label);
    }

    public static void onNewEvent(String eventId) {
        DBTClient.getManager(UmengAnalyticManager.class).onEvent(UserApp.curApp(), eventId);
    }

    /** platforms: the maker's report targets; this product packages Umeng alone, so all go there. */
    public static void onNewEvent(String eventId, int[] platforms) {
        onNewEvent(eventId);
    }

    public static void onNewEvent(String eventId, HashMap<String, Object> map) {
        DBTClient.getManager(UmengAnalyticManager.class).onEvent(UserApp.curApp(), eventId, map);
    }

    public static int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    /** Opens the app's page in the store; the channel flag names which store the channel uses. */
    public static void gotoMaket(Activity activity, String pkgName, String channelFlag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

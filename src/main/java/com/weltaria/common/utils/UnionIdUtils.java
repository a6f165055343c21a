package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserApp;

/** The app's ids: the Umeng app key from the manifest's meta-data UMENG_APPKEY; the AppsFlyer values that the conversion callback stored. */
public class UnionIdUtils {

    private static final UnionIdUtils instance = new UnionIdUtils();

    public static UnionIdUtils getInstance() {
        return instance;
    }

    public String getUmengAppKey() {
        return ChannelUtil.metaData(UserApp.curApp(), "UMENG_APPKEY");
    }

    public static String getAppsflyerId(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
    }

    public static String getAppsflyerMedia(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "AF_MEDIA_SOURCE", "");
    }

    public static String getAppsflyerCamp(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "AF_CAMPAIGN", "");
    }
}

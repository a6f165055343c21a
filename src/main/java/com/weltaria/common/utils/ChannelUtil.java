package com.weltaria.common.utils;

import android.content.pm.PackageManager;

import com.weltaria.common.UserApp;

/** The app's channel, from the manifest's meta-data UMENG_CHANNEL; UserApp hands on to it. */
public class ChannelUtil {

    private static final ChannelUtil instance = new ChannelUtil();

    public static ChannelUtil instance() {
        return instance;
    }

    public String getUmengChannel() {
        return metaData(UserApp.curApp(), "UMENG_CHANNEL");
    }

    public String getAppChannel() {
        return getUmengChannel();
    }

    /** The flag that names the channel's store for a market jump. */
    public String getChannelFlag() {
        return getAppChannel();
    }

    /** A value of the app's manifest meta-data, "" where it is missing. */
    public static String metaData(UserApp app, String key) {
        try {
            return TypeUtil.ObjectToString(app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key));
        } catch (Exception e) {
            return "";
        }
    }
}

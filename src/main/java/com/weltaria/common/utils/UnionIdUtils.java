package com.weltaria.common.utils;

import com.weltaria.common.UserApp;

/** The app's ids: the Umeng app key from the manifest's meta-data UMENG_APPKEY. */
public class UnionIdUtils {

    private static final UnionIdUtils instance = new UnionIdUtils();

    public static UnionIdUtils getInstance() {
        return instance;
    }

    public String getUmengAppKey() {
        return ChannelUtil.metaData(UserApp.curApp(), "UMENG_APPKEY");
    }
}

package com.weltaria.common.onlineconfig;

import android.content.Context;

import com.weltaria.common.UserApp;

/** The app's online parameters, as the online-config service stored them (empty until it does). */
public class DBTOnlineConfigAgent {

    /** The preferences file that the online-config service writes its parameters to. */
    public static final String SP_ONLINE_CONFIG = "DBTOnlineConfig";

    public static String getConfigParams(String key) {
        return UserApp.curApp().getSharedPreferences(SP_ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }
}

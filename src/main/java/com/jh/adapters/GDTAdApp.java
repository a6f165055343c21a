package com.jh.adapters;

import android.content.Context;

import com.jh.utils.DAULogger;
import com.qq.e.comm.GDTSdk;

/** GDT ad SDK holder: the SDK is initialised once, by the first adapter that asks. */
public class GDTAdApp {

    private static final GDTAdApp instance = new GDTAdApp();

    private boolean isInit = false;

    public static GDTAdApp getInstance() {
        return instance;
    }

    public synchronized void initSDK(Context context, String appId) {
        if (isInit) {
            return;
        }
        DAULogger.LogDByDebug("GDTAdApp initSDK appid : " + appId);
        GDTSdk.init(context.getApplicationContext(), appId);
        isInit = true;
    }
}

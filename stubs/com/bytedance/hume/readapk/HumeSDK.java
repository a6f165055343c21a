// Stand-in for the Hume channel SDK (HumeSDK), not served here; each call is logged. It reads the
// channel the app was packaged with from the manifest's meta-data UMENG_CHANNEL ("" if absent).
package com.bytedance.hume.readapk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class HumeSDK {

    private static final String TAG = "HumeSDK";

    public static String getChannel(Context context) {
        String channel = "";
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                channel = String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "package not found: " + e.getMessage());
        }
        Log.d(TAG, "getChannel " + channel);
        return channel;
    }

    public static String getVersion() {
        Log.d(TAG, "getVersion");
        return "stand-in";
    }
}

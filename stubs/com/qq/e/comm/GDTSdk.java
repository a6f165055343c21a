// Stand-in for the GDT ad SDK's init, not served here; logs the app id the ads are requested for.
package com.qq.e.comm;

import android.content.Context;
import android.util.Log;

public class GDTSdk {

    public static void init(Context context, String appId) {
        Log.d("GDTSdk", "init appId=" + appId);
    }
}

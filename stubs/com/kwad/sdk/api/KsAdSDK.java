// Stand-in for the Kuaishou ad SDK's entry, not served here; init logs the app it is set up for
// (tag "KsAdSDK"), no ad service is asked.
package com.kwad.sdk.api;

import android.content.Context;
import android.util.Log;

public class KsAdSDK {

    public static void init(Context context, SdkConfig config) {
        Log.d("KsAdSDK", "init appId=" + config.appId + " showNotification=" + config.showNotification);
    }
}

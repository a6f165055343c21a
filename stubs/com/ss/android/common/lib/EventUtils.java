// Stand-in for Toutiao's analytics SDK (EventUtils), not served here; each event is logged.
package com.ss.android.common.lib;

import android.util.Log;

/**
 * Only logs each event here, while Toutiao's EventUtils reports register and purchase events to
 * its analytics service.
 */
public class EventUtils {

    private static final String TAG = "TeaEventUtils";

    public static void setRegister(String method, boolean isSuccess) {
        Log.d(TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNum,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(TAG, "purchase " + contentType + "/" + contentName + "/" + contentId + " x" + contentNum
                + " via " + paymentChannel + " " + currencyAmount + " " + currency + " success=" + isSuccess);
    }
}

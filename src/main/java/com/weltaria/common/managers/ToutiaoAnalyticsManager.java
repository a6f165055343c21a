package com.weltaria.common.managers;

import android.content.Context;

/** Toutiao analytics: init (now or after the play-time delay), pause/resume, register and purchase. */
public interface ToutiaoAnalyticsManager {
    void initSDK(Context ctx, boolean delayReport);
    void onEventOnLineTime(Long onlineSecond, int addedSeconds);
    void onPause(Context ctx);
    void onResume(Context ctx);
    void setRegister(String method, boolean is_success);
    void onEventPurchase(String content_type, String content_name, String content_id, int content_num,
                         String payment_channel, String currency, boolean is_success, int currency_amount);
}

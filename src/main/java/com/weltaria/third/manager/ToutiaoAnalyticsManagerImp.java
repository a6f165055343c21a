/*
 * Gates an analytics SDK behind an optional delay. When delayReport is set, the SDK stays
 * uninitialised and events are dropped until the play time stored in the "liveTime" preference
 * reaches a delay in minutes. That delay comes from the online parameter "g_startAFDelayTime", or
 * is 4 when the parameter is absent. onEventOnLineTime re-checks the delay while waiting, and
 * initialises the SDK once the delay is met. isReady gates every forwarding method, and isInited
 * keeps the SDK from being initialised twice. A missing app name or id shows a toast and schedules
 * the app to exit after 5 seconds.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.TypeUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

@Keep
public class ToutiaoAnalyticsManagerImp implements ToutiaoAnalyticsManager {

    /**
     * In minutes. Used when the online parameter is empty or cannot be parsed.
     */
    public static final int DEFAUT_DELAY_TIME = 4;
    private Context ctx;
    /**
     * Set only after TeaAgent.init returns, so a failed init can be retried by a later call.
     */
    protected boolean isInited = false;
    /**
     * Gates all event forwarding. Events sent before it turns true are dropped, not queued.
     */
    private boolean isReady = false;
    private boolean isDelayDone = false;
    private boolean delayReport = false;

    /**
     * 初始化
     *
     * @param ctx         上下文
     * @param delayReport 是否延迟上报
     */
    @Override
    public void initSDK(Context ctx, boolean delayReport) {
        this.ctx = ctx;
        this.delayReport = delayReport;
        // Evaluated even when delayReport is false; the result then has no effect.
        isDelayDone = checkDelayDone();
        if (delayReport && !isDelayDone) {
            //需要延迟上报，并且没有达到延迟要求的，不上报
            isReady = false;
        } else {
            isReady = true;
            initSDK(ctx);
        }
    }

    private void initSDK(Context ctx) {
        // Both the public initSDK and onEventOnLineTime reach this method, and this guard makes
        // the SDK init run once.
        if (isInited) {
            return;
        }
        String toutiaoName = AdsContantReader.getAdsContantValueString("TOUTIAO_APP_NAME", null);
        String toutiaoId = AdsContantReader.getAdsContantValueString("TOUTIAO_APP_ID", null);
        // The exit is only scheduled, so the init below still runs in this same call with the
        // empty values.
        if (TextUtils.isEmpty(toutiaoName) || TextUtils.isEmpty(toutiaoId)) {
            log("头条统计的ID为空，请在AdsConstant中填写后再打包");
            UserApp.showToastEx(ctx, "头条统计的ID为空，请在AdsConstant中填写后再打包,应用将会在5秒后自动关闭", true);
            // A Handler created with no arguments binds to the calling thread's Looper, so this
            // path needs a thread that has one, such as the main thread.
            Handler handler = new Handler();
            Runnable r = new Runnable() {

                public void run() {
                    UserApp.curApp().doAppExit();
                }
            };
            handler.postDelayed(r, 5000);
        }
        try {
            String channel = UserApp.getAppChannelStatic();
            int id = TypeUtil.ObjectToInt(toutiaoId);
            TeaAgent.init(TeaConfigBuilder.create(ctx)
                    .setAppName(toutiaoName)
                    .setChannel(channel)
                    .setAid(id)
                    .createTeaConfig());
            log("头条统计初始化  toutiaoName:" + toutiaoName + " channel:" + channel + " toutiaoId:" + id);
            isInited = true;
        } catch (Exception e) {
            log("头条统计初始化出错");
        }

    }

    @Override
    public void onEventOnLineTime(Long onlineSecond, int addedSeconds) {
        // Does nothing once the delay is met or when no delay was asked for. While waiting, the
        // delay is re-read from the liveTime preference on each call.
        if (delayReport && !isDelayDone) {
            isDelayDone = checkDelayDone();
            if (isDelayDone) {
                log("延时上报结束");
                isReady = true;
                initSDK(ctx);
            }
        }
    }

    protected boolean checkDelayDone() {
        double delayTime = DEFAUT_DELAY_TIME;//默认延时上报时长
        //从在线参数取得延时时长
        String strDelayTime = DBTOnlineConfigAgent.getConfigParams("g_startAFDelayTime");
        if (!TextUtils.isEmpty(strDelayTime)) {
            try {
                // An unparsable value is printed and the default is kept.
                delayTime = Double.valueOf(strDelayTime);
                log("获取到在线参数配置的延时时长delayTime：" + delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For example, "2.5" gives 150 seconds and the default of 4 gives 240. A liveTime of "150"
        // meets the first and not the second.
        double delaySecond = delayTime * 60; //延时多少分钟，转换成秒
        String liveTime = UserApp.curApp().getSharePrefParamValue("liveTime", "0");
        // liveTime must hold an integer string. A non-integer value throws out of this method.
        int uTime = Integer.valueOf(liveTime);
        boolean isDelayDone = uTime >= delaySecond;
        log("延时时长（秒）：" + delaySecond + ",用户游戏时长（秒）：" + liveTime + "是否延时结束:" + isDelayDone);
        return isDelayDone;
    }

    @Override
    public void onPause(Context ctx) {
        // Pause and resume go to the SDK only after the delay has been met.
        if (!isReady) {
            return;
        }
        log("onPause");
        TeaAgent.onPause(ctx);
    }

    @Override
    public void onResume(Context ctx) {
        if (!isReady) {
            return;
        }
        log("onResume");
        TeaAgent.onResume(ctx);
    }

    /*	设置用户注册事件
     * @param method 注册方式
     * @param is_success 注册是否成功*/
    @Override
    public void setRegister(String method, boolean is_success) {
        if (!isReady) {
            return;
        }
        log("setRegister method:" + method + " is_success:" + is_success);
        EventUtils.setRegister(method, is_success);
    }
    /*	设置用户购买事件
    * @param content_type 商品种类
	* @param content_name 商品名称
	* @param content_id 商品Id
	* @param content_num 商品数量
	* @param payment_channel 支付的渠道
	* @param currency 支付的货币
	* @param is_success 是否支付成功
	* @param currency_amount 支付的总价*/

    @Override
    public void onEventPurchase(String content_type, String content_name,
                                String content_id, int content_num, String payment_channel, String currency,
                                boolean is_success, int currency_amount) {
        if (!isReady) {
            return;
        }
        // Called only after readiness, so purchases made during the delay are never reported.
        EventUtils.setPurchase(content_type, content_name, content_id, content_num,
                payment_channel, currency, is_success, currency_amount);
        log("setPurchase content_type:" + content_type + " content_name:" + content_name
                + " content_id:" + content_id + " content_num:" + content_num
                + " payment_channel:" + payment_channel + " currency:" + currency
                + " is_success:" + is_success + " currency_amount:" + currency_amount);

    }

    public void log(String msg) {
        UserApp.LogD("DBT-ToutiaoAnalyticsManager", msg);
    }

}

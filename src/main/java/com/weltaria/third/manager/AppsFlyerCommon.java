/*
 * Wraps the AppsFlyer SDK in a lazily created singleton. It decides whether attribution starts,
 * tracks when reporting may begin, and sends attribution results to shared preferences, Firebase
 * user properties and in-house statistics. initSDK must run first, because it stores the
 * Application and creates the Handler that later steps use. initAF then runs only when both the
 * IMEI check and the tablet sampling check pass, and each check stores its verdict so later
 * launches repeat it. With delayed reporting, isAfReady stays false until manualStartLogSession or
 * onPTAEvent sets the customer user id and logs the session; until then the online-time, level,
 * day-start and revenue methods drop their events.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.jh.sdk.DAUConstant;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.EventTimeTracker;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.tallara.common.statistic.FirebaseHelper;
import com.tallara.common.statistic.NDStatisticHelper;
import com.tallara.common.statistic.StatisticHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * initAF registers this instance as the conversion listener, so the SDK's attribution callbacks
 * fill the af* fields of the same singleton that later reads them.
 */
public class AppsFlyerCommon implements AppsFlyerConversionListener {

    /**
     * Holds 0 while the device is not yet sampled, 1 when it is kept and 2 when it is filtered, as
     * written by checkPadFilter.
     */
    public static final String SP_DBT_AF_PAD_FILTERED = "dbt_appsflyer_pad_filtered";// 平板过滤用户标记
    /**
     * Uses the same 0/1/2 scheme as the tablet flag, written by checkAFIMEI.
     */
    private static final String SP_DBT_AF_ERROR_IMEI_USER = "dbt_appsflyer_error_imei_user";// IMEI异常过滤用户标记
    public static final int DEFAULT_DELAY_TIME = 4;
    /**
     * getBase64Encode and getBase64Decode pass this and iv to AESCrypt; initAF decodes the SDK dev
     * key with them, so changing either changes what initAF receives.
     */
    private final String key = "YOUR_AES_KEY_16B";
    private final String iv = "0000000000000000";
    private static final String TAG = "DBT-AppsFlyerManager";
    private static final Object LOCK = new Object();
    private static AppsFlyerCommon instance = null;
    private Application application;
    /**
     * Set only at the end of initAF. If either filter check fails it stays false, so a later
     * initSDK call runs the checks again, and they return the same stored verdicts.
     */
    protected boolean isInitedAf = false;// 是否初始化AF了
    /**
     * Becomes true when no delay is asked for, when an earlier launch already finished the delay,
     * or after manualStartLogSession or onPTAEvent.
     */
    private boolean isAfReady = false;// 延时后，或者不需要延时，就是可以上报
    private boolean isDelayDone = false;// 延时是否结束
    private boolean delayReport = false;// 是否需要延时上报
    protected String afStatus;
    protected String afSiteId;
    protected String afCampaign;
    protected String afId;
    /**
     * Kept only in memory, so the performance event is sent at most once per process even if the
     * conversion callback fires again.
     */
    private boolean alreadyReportAf = false;
    /**
     * Created in initSDK on the calling thread, which therefore needs a Looper; checkOrganicFinish
     * is posted to it.
     */
    private Handler mHandler;
    protected String afChannel;
    protected String afMediaSource;
    protected String afIsFirstLaunch;
    /**
     * Index 0 is sent both as an AppsFlyer event and a new-statistics event; index 1 is sent only
     * through reportNewEvent.
     */
    private String[] select_user_event = new String[]{
            "select_events_success",
            "select_user_Installs"
    };

    public AppsFlyerCommon() {
        isInitedAf = false;
        isDelayDone = false;
        isAfReady = false;
        delayReport = false;
    }

    /**
     * Creates the instance on first call under a lock and returns the same object on every later
     * call.
     */
    public static AppsFlyerCommon getInstance() {
        if (instance == null) {
            synchronized (LOCK.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerCommon();
                }
            }
        }
        return instance;
    }

    /*
     *初始化AF，带有分布控制逻辑或延时启动逻辑。
     */
    protected void initSDK(Application application, boolean delayReport) {
        // A second call after a successful initialisation changes nothing, including the delay
        // setting.
        if (isInitedAf) {
            log("已经初始化AF直接返回");
            return;
        }
        // application must be stored before the checks, because checkAFIMEI and checkPadFilter
        // read and write preferences through it.
        this.delayReport = delayReport;
        this.application = application;
        mHandler = new Handler();
        logD("AppsFlyer初始化,是否延时:" + delayReport);
        // The && short-circuits, so a device that fails the IMEI check is never sampled for the
        // tablet filter.
        if (checkAFIMEI() && checkPadFilter()) {
            initAF(application);
        }
    }

    /*
     * 初始化AF的方法。
     */
    protected void initAF(Application application) {
        logD("开始AF性能事件【dbt_performance_AF_INIT_TIME】时间统计");
        // onConversionDataSuccess later reads the elapsed time since this timestamp to build the
        // af_callback performance event.
        EventTimeTracker.getInstance().setTrackTime("dbt_performance_AF_INIT_TIME", System.currentTimeMillis());
        // getBase64Decode reverses the string and then decrypts it; if decryption throws, it
        // returns its fallback value and that value reaches init.
        String devKey = getBase64Decode("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5");
        AppsFlyerLib.getInstance().init(devKey, this, application);
        //设置是否开启采集imei和androidid开关
        checkCollectIMEI();

        if (UserApp.isDebugVersion() || DBTLogger.isShowLog()) {
            logD("AppsFlyer设置debug模式");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // The persisted afDelayDone flag is set by onPTAEvent, so once a delay has ended on one
        // launch, later launches report at once.
        isDelayDone = checkDelayDone();// 进来时候校验时候可以直接上报
        if (delayReport && !isDelayDone) {
            isAfReady = false;
            // Holds the SDK back until a customer user id arrives through
            // setCustomerIdAndLogSession in manualStartLogSession or onPTAEvent.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        } else {
            isAfReady = true;
            AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceId());
        }
        // Runs whether or not reporting is delayed.
        AppsFlyerEvent.onEventTTRegisterToAFByInit(UserApp.curApp());
        isInitedAf = true;
        startReport();
    }

    /**
     * Starts the SDK and turns its result into a track_init callback event: success, or fail with
     * the error code and message.
     */
    private void startReport() {
        AppsFlyerLib.getInstance().start(application, null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                sendAfCallbackEvent("track_init", "success", null, null, null);
            }

            @Override
            public void onError(int code, @NonNull String message) {
                sendAfCallbackEvent("track_init", "fail", null, code + "", message);
            }
        });
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        logD("onInstallConversionDataLoaded:  " + conversionData);
        //读取归因数据
        for (String dataKey : conversionData.keySet()) {
            if (conversionData.get(dataKey) == null) {
                continue;
            }
            if ("media_source".equals(dataKey)) {
                afMediaSource = conversionData.get(dataKey).toString();
            } else if ("campaign".equals(dataKey)) {
                afCampaign = conversionData.get(dataKey).toString();
            } else if ("af_siteid".equals(dataKey)) {
                afSiteId = conversionData.get(dataKey).toString();
            } else if ("is_first_launch".equals(dataKey)) {
                afIsFirstLaunch = conversionData.get(dataKey).toString();
            } else if ("af_status".equals(dataKey)) {
                afStatus = conversionData.get(dataKey).toString();
            } else if ("af_channel".equals(dataKey)) {
                afChannel = conversionData.get(dataKey).toString();
            }
        }
        // Decoding must come first, because the Google check, the saved preferences and the user
        // properties all use the decoded values.
        decodeAfData();
        //Google广告渠道事件上报
        onEventGoogleWords(application, afMediaSource, afChannel);
        //保存参数
        getSpUtil().setString(application, "AF_MEDIA_SOURCE", afMediaSource);
        getSpUtil().setString(application, "AF_CAMPAIGN", afCampaign);
        // getAppsFlyerId queries the SDK only while afId is empty and caches the result.
        getSpUtil().setString(application, "APPSFLY_ID", getAppsFlyerId());
        getSpUtil().setString(application, "AF_SITE_ID", afSiteId);
        getSpUtil().setString(application, "AF_STATUS", afStatus);
        //上报用户属性
        setUserProperty(afStatus, afMediaSource, afCampaign, afSiteId);
        DAUConstant.getInstance().setReportParams(application.getBaseContext());
        if (!alreadyReportAf) {
            //上报到新事件统计
            logD("结束AF性能事件【dbt_performance_AF_INIT_TIME】时间统计");
            // When no start time was recorded the duration is null. The event is then skipped, but
            // alreadyReportAf is still set below.
            Long durationMs = EventTimeTracker.getInstance().getNowTimeDiffFromEvent("dbt_performance_AF_INIT_TIME");
            if (durationMs != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", "af_callback");
                params.put("_duration_ms", durationMs);
                StatisticHelper.onNewEvent("dbt_performance", params, new int[]{0});
            }
            alreadyReportAf = true;
        } else {
            logD("已经上报AF性能事件，单次启动只上报一次");
        }
        logD("onInstallConversionDataLoaded checkOrganicFinish");
        // Posting defers the organic check until after this callback returns, running it on the
        // Handler's thread.
        mHandler.post(checkOrganicFinish); // check Organic
    }

    /**
     * URL-decodes each non-empty field in place, so "my+camp%5F1" becomes "my camp_1". If decoding
     * throws, the field keeps its raw value.
     */
    private void decodeAfData() {
        if (!TextUtils.isEmpty(afMediaSource)) {
            try {
                afMediaSource = URLDecoder.decode(afMediaSource, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(afCampaign)) {
            try {
                afCampaign = URLDecoder.decode(afCampaign, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(afSiteId)) {
            try {
                afSiteId = URLDecoder.decode(afSiteId, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(afIsFirstLaunch)) {
            try {
                afIsFirstLaunch = URLDecoder.decode(afIsFirstLaunch, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(afStatus)) {
            try {
                afStatus = URLDecoder.decode(afStatus, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(afChannel)) {
            try {
                afChannel = URLDecoder.decode(afChannel, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        logD("onInstallConversionFailure:  " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        logD("onAppOpenAttribution:  " + conversionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        logD("onAttributionFailure:  " + errorMessage);
    }

    /**
     * Sends the channel name as an AppsFlyer event once per device per channel for Google Ads
     * installs. For example, media source "googleadwords_int" with channel "Search" sends "Search"
     * once and sets the flag "Appsflyer_Google_Search".
     */
    private void onEventGoogleWords(Context ctx, String eventMediaSource, String eventChannel) {

        // Both values can be null when the attribution data lacks their keys.
        if (eventMediaSource == null || eventChannel == null) {
            return;
        }
        if (eventMediaSource.contains("googleadwords_int")) {
            if (!TextUtils.isEmpty(eventChannel)) {
                String key = "Appsflyer_Google_" + eventChannel;
                if (!getSpUtil().getBoolean(application, key, false)) {
                    onEvent(ctx, eventChannel);
                    getSpUtil().setBoolean(application, key, true);
                }
            }

        }

    }

    /**
     * The UID comes from UserApp.curApp(), not from the stored application.
     */
    private String getAppsFlyerId() {
        if (TextUtils.isEmpty(afId)) {
            afId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
            log("af_id:" + afId);
        }
        return afId;
    }

    /**
     * 是否开启获取IMEI 和androidId 开关，非google渠道开启
     */
    protected void checkCollectIMEI() {
        // Turns on IMEI and Android ID collection only when the channel is known and does not
        // contain "google"; a null channel leaves collection unchanged.
        String channelID = ChannelUtil.instance().getAppChannel();
        if(channelID!=null&&!channelID.contains("google")){
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            // Greater than P means API 29 and up, where OAID collection is added as well.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                //Android10之后  oaid
                AppsFlyerLib.getInstance().setCollectOaid(true);
            }
        }
    }

    /**
     * Adds the fixed parameter "up" = 1 so callers can send a named event without building a map.
     */
    public void onEvent(Context ctx, String eventName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("up", 1);
        this.onEvent(ctx, eventName, map);
    }

    /**
     * 上报AF事件
     */
    public void onEvent(Context ctx, String eventName, Map<String, Object> param) {
        // With a null context the event is dropped and only logged.
        if (ctx == null) {
            log("AF事件上报,ctx为空");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(ctx, eventName, param);
        log("AF事件上报：" + eventName + (param != null ? ",param" + param.toString() : ""));

    }

    /**
     * 主动触发延时结束
     */
    public void manualStartLogSession() {
        // Acts only while a requested delay is still open. Unlike onPTAEvent, it does not persist
        // afDelayDone, so the next launch waits again.
        if (delayReport && !isDelayDone) {
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId(false), application);//延时启动，然后手动触发启动
            isDelayDone = true;
            isAfReady = true;
            log("主动触发延时结束....");
        } else {
            log("主动触发延时结束失败..." + "delayReport.>" + delayReport + "<....isDelayDone>" + isDelayDone);
        }
    }

    /*
     * 游戏时长，游戏页时长，超过10分钟（10min，40min），上报tt_register事件
     */
    protected void onEventOnLineTime(Long onlineSecond, int addedSeconds) {
        // The two checks below use separate ifs, so a single call that adds enough seconds to
        // cross both 600 and 2400 fires both events.
        logD("AF获取用户时长：" + onlineSecond);
        // Fires only on the call that crosses the 600-second mark: the previous total
        // (onlineSecond - addedSeconds) is below 600 and the new one reaches it. For example, 620
        // with addedSeconds 30 gives a previous total of 590, so it fires; the next call with 650
        // and 30 gives 620 and does not. It is also skipped while isAfReady is false.
        if (600 > onlineSecond - addedSeconds && 600 <= onlineSecond && isAfReady) { //10min
            logD("游戏时长到10分钟尝试上报tt_register事件");
            AppsFlyerEvent.onEventTTRegisterToAFByTime10(UserApp.curApp());
        }
        // Same crossing test at 2400 seconds. For example, 2410 with addedSeconds 20 gives
        // 2390 < 2400 <= 2410.
        if (2400 > onlineSecond - addedSeconds && 2400 <= onlineSecond && isAfReady) { //40min
            logD("游戏时长到40分钟尝试上报tt_register事件");
            AppsFlyerEvent.onEventTTRegisterToAFByTime40(UserApp.curApp());
        }
    }

    /*
     * 结束延时并上报筛选用户事件
     */
    public void onPTAEvent(int i) {
        // Persists the delay as done before anything else, so checkDelayDone lets the next launch
        // report at once.
        logD("onPTAEvent i : " + i);
        boolean afDelayDone = SharedPreferencesUtil.getInstance().getBoolean(UserApp.curApp(), "afDelayDone", false);
        logD("onPTAEvent afDelayDone : " + afDelayDone);
        if(!afDelayDone){
            SharedPreferencesUtil.getInstance().setBoolean(UserApp.curApp(), "afDelayDone", true);
        }

        // manualStartLogSession sets isAfReady too, so a session it started is not logged again
        // here.
        if (!isAfReady) {
            logD("延时上报");
            isAfReady = true;
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId(false), application);//延时启动，然后手动触发启动
            isDelayDone = true;
        }
        // With 0, both one-time new events are tried and select_events_success goes to AppsFlyer
        // on every such call. With 1, only the installs event is tried. Any other value only ends
        // the delay.
        if (i == 0) {
            reportNewEvent(0, "afDelayDoneEvent");
            reportNewEvent(1, "afDelayDoneInstalls");
            onEvent(UserApp.curApp(), select_user_event[0]);
        } else if (i == 1) {
            reportNewEvent(1, "afDelayDoneInstalls");
        }
    }

    /**
     * The flag is written before the event is sent, so each spKey yields at most one send per
     * device; i indexes select_user_event.
     */
    private void reportNewEvent(int i, String spKey) {
        boolean reported = SharedPreferencesUtil.getInstance().getBoolean(UserApp.curApp(), spKey, false);
        logD("reportNewEvent value : " + reported);
        if (!reported) {
            //上报事件
            SharedPreferencesUtil.getInstance().setBoolean(UserApp.curApp(), spKey, true);
            BaseActivityHelper.onNewEvent(select_user_event[i], new int[]{1});
        }
    }

    /*
     * 上报游戏时长等级事件
     */
    protected void onEventOnLineTimeNum(int level) {
        // Events are dropped until the delay ends, not queued.
        if (!isAfReady) {//不满足上传条件直接返回
            log("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }
        // For level 3, this sends af_level_achieved with af_level 3, then "time_level_3" to
        // AppsFlyer (with up = 1) and to Firebase.
        UserApp ctx = UserApp.curApp();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("af_level", level);
        onEvent(ctx, "af_level_achieved", param);
        String eventName = "time_level_" + level;
        onEvent(ctx, eventName);
        DBTClient.getManager(FirebaseManager.class).onEventBundle(eventName, new Bundle());
        log("上报给AF服务器时长事件级：" + level);
    }

    /*
     * 判断AF是否延时结束
     */
    protected boolean checkDelayDone() {
        // Reads the flag that onPTAEvent persists; it defaults to false on a fresh install.
        return SharedPreferencesUtil.getInstance().getBoolean(UserApp.curApp(), "afDelayDone", false);
    }

    /**
     * The parameters shadow the fields of the same names. The combined id is sent only when the
     * AppsFlyer id part is non-empty, joined as id, then campaign, then media.
     */
    private void setUserProperty( String afStatus, String afMediaSource, String afCampaign, String afSiteId) {
        log("开始上报AF初始化信息到新事件统计");
        String af_ids_compose = UnionIdUtils.getAppsflyerId(application);
        String af_media_compose = UnionIdUtils.getAppsflyerMedia(application);
        String af_camp_compose = UnionIdUtils.getAppsflyerCamp(application);
        if (!TextUtils.isEmpty(af_ids_compose)) {
            NDStatisticHelper.notifyIdFetchedAndUploadIfNecessary("af_ids_compose", af_ids_compose + af_camp_compose + af_media_compose, 3);
        }
        log("开始上报AF初始化信息到Firebase");
        // A status containing "Organic" maps to Originals, any other non-empty status to
        // Purchasers, and a null or empty one to Unknow.
        if (!TextUtils.isEmpty(afStatus)) {
            if (afStatus.contains("Organic")) {
                FirebaseHelper.setUserProperty("user", "Originals");
            } else {
                FirebaseHelper.setUserProperty("user", "Purchasers");
            }
        } else {
            FirebaseHelper.setUserProperty("user", "Unknow");
        }
        // Joins the non-empty parts with underscores, so media "googleadwords_int", an empty
        // campaign and site "123" give "googleadwords_int_123".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(afMediaSource)) {
            sb.append(afMediaSource);
        }
        if (!TextUtils.isEmpty(afCampaign)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("_");
            }
            sb.append(afCampaign);
        }
        if (!TextUtils.isEmpty(afSiteId)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("_");
            }
            sb.append(afSiteId);
        }
        FirebaseHelper.setUserProperty("tuiguang", sb.toString());
    }

    /*
     * AF天数留存，第1到7天上报不同事件
     */
    protected void onEventNextDayStart(Context ctx) {
        if (!isAfReady) {//不满足上传条件直接返回
            log("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }
        // The launch-day count decides both the preference key and the event name.
        int days = AppLuncherDayUtil.getInstance().getLauncherDays(ctx);
        // For day 2 the key is "appsflyer_2_day_start_key"; the flag is stored as the string
        // "true" or "false".
        String afUploadKey = String.format(Locale.ENGLISH, "appsflyer_%d_day_start_key", days);
        boolean isReported = TypeUtil.ObjectToBoolean(getSpUtil().getString(application, afUploadKey, String.valueOf(false)));
        if (!isReported) {
            // Only days 1 to 7 send anything. Other days are only logged and never marked, so they
            // are checked again on each call.
            switch (days) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Day 2 gives "day_2_start", which goes to AppsFlyer and Firebase, and days 2
                    // and 3 also try the tt_register event.
                    String keyEvent = String.format(Locale.ENGLISH, "day_%d_start", days);
                    onEvent(ctx, keyEvent);
                    DBTClient.getManager(FirebaseManager.class).onEventBundle(keyEvent, new Bundle());
                    if (days == 2) {
                        AppsFlyerEvent.onEventTTRegisterToAFByDay2(UserApp.curApp());// day2
                    } else if (days == 3) {
                        AppsFlyerEvent.onEventTTRegisterToAFByDay3(UserApp.curApp());// day3
                    }
                    // Marked only after sending, so a crash in between means the event is sent
                    // again on a later call.
                    getSpUtil().setString(application, afUploadKey, String.valueOf(true));
                    break;
                default:
                    logD(String.format(Locale.ENGLISH, "第%d天打开，不用上报", days));
                    break;
            }
        } else {
            logD(String.format(Locale.ENGLISH, "%d日留存已经上报", days));
        }
    }

    //Revenue统计逻辑走这里
    protected void onEventRevenue(Context ctx, Float revenue, String contentType, String contentId, String currency) {
        if (!isAfReady) {//不满足上传条件直接返回
            log("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }
        float proportion;
        //默认比例
        float specalValueAdjusted = 0.7f;
        //从在线获取参数
        proportion = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("revenue_proportion"), -1f);
        if (proportion == -1f) {
            String revewnueProportionString = AdsContantReader.getAdsContantValueString("revenue_proportion", null);
            if (revewnueProportionString != null) {
                try {
                    proportion = Float.parseFloat(revewnueProportionString);
                } catch (NumberFormatException e) {
                    proportion = specalValueAdjusted;//无法获取ProportionString采用默认值
                }
            } else {
                proportion = specalValueAdjusted;
            }
        }
        Map<String, Object> param = new HashMap<String, Object>();
        // Revenue is scaled before sending: 1.99 with proportion 0.7 gives about 1.393.
        param.put("af_revenue", revenue * proportion);
        param.put("af_content_type", contentType);
        param.put("af_content_id", contentId);
        param.put("af_currency", currency);
        onEvent(ctx, "in_app_purchase", param);
        logD("Appsflyer触发了收入统计contentId/amount/proportion/currency/：" + contentId + "," + revenue + "," + proportion + "," + currency + ";");
    }

    /**
     * 自然量用户且在线参数af_organic_install为0时退出应用的Runnable
     */
    Runnable checkOrganicFinish = new Runnable() {
        @Override
        public void run() {
            // A missing online value counts as 0, so an organic install exits the app unless the
            // server sets af_organic_install to non-zero.
            int afOrganicInstall = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("af_organic_install"), 0);
            logD("onInstallConversionDataLoaded afOrganicInstall :  " + afOrganicInstall);
            logD("onInstallConversionDataLoaded afStatus :  " + afStatus);
            // Matches only the exact, case-sensitive status "Organic", while setUserProperty uses
            // contains.
            if (TextUtils.equals(afStatus, "Organic") && afOrganicInstall == 0) {
                logD("onInstallConversionDataLoaded finish ");
                UserAppHelper.getInstance().doAppExit();
            }
        }
    };


    /**
     * Both log and logD write debug lines under the same TAG.
     */
    protected static void log(String text) {
        logD(text);
    }

    protected static void logD(String text) {
        Log.d(TAG, text);
    }

    protected static void logFB(String text) {
        Log.d("DBT-Friebase", text);
    }

    /**
     * 获取 SharedPreferencesUtil
     */
    private SharedPreferencesUtil getSpUtil() {
        return SharedPreferencesUtil.getInstance();
    }

    /**
     * 判断是否平板用户
     */
    private boolean isTabletDevice(Context activityContext) {
        // screenLayout为int型的大小标识
        // Configuration.SCREENLAYOUT_SIZE_LARGE大尺度设备（600x961 dp units 平板）
        // Configuration.SCREENLAYOUT_SIZE_XLARGE超大尺寸（720x1280 dp units 平板）
        // screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK 可获取大小的标识
        // Configuration.SCREENLAYOUT_SIZE_SMALL 小尺寸(240x320 dp units 手机) 1
        // Configuration.SCREENLAYOUT_SIZE_NORMAL 普通尺寸 (320x480 dp units 手机） 2
        return (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 检查是否平板过滤用户
     */
    protected boolean checkPadFilter() {
        // Non-tablets always pass. A tablet draws once from 1 to 100: 60 or below stores 1 and is
        // kept, a higher draw stores 2 and is filtered. For example, a draw of 45 keeps the device
        // and 73 filters it on every later launch.
        if (isTabletDevice(UserApp.curApp())) {
            int tmpNum = 0;
            // This reads through application, so initSDK must already have stored it.
            tmpNum = getSpUtil().getInt(application, SP_DBT_AF_PAD_FILTERED, 0);
            if (tmpNum == 0) {
                tmpNum = CommonUtil.getRandom(1, 100);
                logD("平板用户-随机过滤用户随机数:" + tmpNum);
                int afRate = 60;
                // 60%不过滤存入1   40%过滤存入2
                if (tmpNum <= afRate) {
                    tmpNum = 1;
                } else {
                    tmpNum = 2;
                }
                getSpUtil().setInt(application, SP_DBT_AF_PAD_FILTERED, tmpNum);
            }
            if (tmpNum == 2) {
                logD("平板用户-被过滤了");
                return false;
            }
            logD("平板用户-不被过滤");
        }
        return true;
    }

    /**
     * 检查IMEI是否合法
     */
    protected boolean checkAFIMEI() {
        // Passes at once for overseas apps (AppLocation 1), for Android 10 and up, or for target
        // SDK 23 and up. Otherwise the verdict is stored once: a valid IMEI stores 1. An invalid
        // IMEI draws from 1 to 100, keeping the device at 40 or below, so a draw of 55 stores 2
        // and blocks initialisation.
        int tmpNum = 0;
        if (ContantReader.getAdsContantValueInt("AppLocation", 0) == 1) {
            logD("国外App不检查imei");
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logD("Andriod高于10系统，不需要过滤IMEI");
            return true;
        } else {
            try {
                // If reading the target SDK throws, the exception is swallowed and the IMEI check
                // runs anyway.
                if (UserApp.curApp().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    logD("TargetSDK 大于23 不需要过滤IMEI");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tmpNum = getSpUtil().getInt(application, SP_DBT_AF_ERROR_IMEI_USER, 0);
        if (tmpNum == 0) {
            String strImei = DevicesUtils.getIMEI();
            if (!CommonUtil.checkIMEI(strImei)) {
                tmpNum = CommonUtil.getRandom(1, 100);
                int afRate = 40;
                // 40%不过滤 存入1   60%过滤 存入2
                if (tmpNum <= afRate) {
                    tmpNum = 1;
                } else {
                    tmpNum = 2;
                }
                getSpUtil().setInt(application, SP_DBT_AF_ERROR_IMEI_USER, tmpNum);
                logD("imei is error:" + strImei + ", random = " + tmpNum);
            } else {
                getSpUtil().setInt(application, SP_DBT_AF_ERROR_IMEI_USER, 1);
            }
        }
        if (tmpNum == 2) {
            logD("IMEI号校验失败,不初始化AF");
            return false;
        }
        return true;
    }

    /**
     * Encrypts first and then reverses the ciphertext string; any failure gives the same empty
     * result as the initial value.
     */
    public String getBase64Encode(String input) {
        String ret = "";
        try {
            ret = AESCrypt.encrypt(input, key, iv);
            return CommonUtil.getReverseString(ret);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * Reverses the input before decrypting, undoing getBase64Encode's order. On failure it returns
     * the value that ret started with.
     */
    public String getBase64Decode(String input) {
        String ret = "";
        try {
            input = CommonUtil.getReverseString(input);
            ret = new String(AESCrypt.decrypt(input, key, iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Adds only the non-empty arguments. The error code arrives as a string, so 404 becomes "404"
     * and is parsed back to an int; a non-numeric code is dropped.
     */
    private void sendAfCallbackEvent(String type, String status, String name, String errotype, String error_msg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);//callback回调，track_init初始化
        if (!TextUtils.isEmpty(status)) {
            params.put("status", status);//success fail
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(errotype)) {
            try {
                params.put("errotype", Integer.parseInt(errotype));//错误代码
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(error_msg)) {
            // A message longer than 10 characters is cut to its first 10; for example, a
            // 15-character message keeps 10.
            params.put("error_msg", error_msg.length() > 10 ? error_msg.substring(0, 10) : error_msg);// AF错误原因
        }
        StatisticUtils.onNewEvent("af_callback", params, new int[]{1});
    }

}

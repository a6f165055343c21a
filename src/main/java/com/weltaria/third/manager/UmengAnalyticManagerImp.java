/*
 * Forwards the app's analytics calls to the Umeng SDK. initSDK(Context, ExecutorService) first
 * checks GDPR refusal and privacy consent, then resolves the channel. It may load the push plugin
 * by reflection to get its message secret, then starts Umeng and sets the static isInitialized
 * flag. Every reporting method returns early until that flag is set, so calls made before it are
 * dropped. Once initSDKInGameAct runs, resume and pause go to the game agent instead, while level
 * and purchase calls always use the game agent.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.tallara.common.statistic.UmengHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

@Keep
public class UmengAnalyticManagerImp implements UmengAnalyticManager {

    private static final String TAG = "DBT-UmengAnalyticManager";

    /**
     * Set to true only by initSDKInGameAct and never reset; public and static, so one value is
     * shared by every instance and can be changed from outside.
     */
    public static boolean USE_GAME_STATIC = false;

    /**
     * Static, so one successful two-argument initSDK on any instance enables reporting on every
     * instance; nothing here resets it to false.
     */
    private static boolean isInitialized = false;

    public UmengAnalyticManagerImp() {
    }


    /**
     * True blocks initialization when the user refused GDPR, or when collecting user info is not
     * allowed; either condition alone is enough.
     */
    public boolean limitUmengSDKInit(){
        boolean isEU = UmengHelper.disAgreeGDPRPrivacy();
        boolean isAllowCollectInfo = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        return isEU || !isAllowCollectInfo;
    }

    private boolean checkInitialized(){
        return isInitialized;
    }

    @Override
    public void initSDK(Context context, String appid, String channel) {
        // Both appid and channel must be non-empty, otherwise only a log line is written. This
        // path never sets isInitialized, so the reporting methods still skip their calls after it.
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(channel)) {
            UMUtils.setChannel(context.getApplicationContext(), channel);
            UMConfigure.setEncryptEnabled(true);
            UMConfigure.init(context.getApplicationContext(), appid, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            UserApp.LogD(TAG,"初始化Umeng,umengId:"+appid + ", channel:" + channel);
            // Manual mode means pages are recorded only through onPageStart and onPageEnd, not
            // from activity lifecycle calls.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        } else {
            UserApp.LogD(TAG, "初始化Umeng,umengId/channel：无效没有成功初始化");
        }
    }

    @Override
    public void initSDK(Context mainActivity, ExecutorService threadPool) {
        //欧盟地区，用户拒接GDPR协议，或者隐私不同意收集，不初始化友盟
        if (limitUmengSDKInit()) {
            logD( "欧盟地区，用户拒接GDPR协议，或者隐私不同意收集，不初始化友盟");
            return;
        }

        // A channel already stored through UMUtils wins; ChannelUtil's Umeng channel is used only
        // when that one is empty.
        String channel = UMUtils.getChannel(mainActivity.getApplicationContext());
        if(TextUtils.isEmpty(channel)) {
            channel = ChannelUtil.instance().getUmengChannel();
        }

        String messageSecret = null;
        // The message secret is read from manifest metadata only when the push plugin loaded;
        // otherwise null is passed to init.
        if(checkAndSetUpUmengPushPlugin()){
            messageSecret = getMetaDataByKey("UMENG_MESSAGE_SECRET");
        }

        // Logging and encryption are set opposite to each other: with logs shown, SDK logging is
        // on and encryption off, and the reverse when logs are hidden.
        UMConfigure.setLogEnabled(DBTLogger.isShowLog());
        UMUtils.setChannel(mainActivity.getApplicationContext(), channel);
        UMConfigure.setEncryptEnabled(!DBTLogger.isShowLog());
        // The app key argument is null; the key written to the log comes from UnionIdUtils.
        UMConfigure.init(mainActivity.getApplicationContext(), null, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        logD("初始化友盟,Appid："+ UnionIdUtils.getInstance().getUmengAppKey() + ",channel:" + channel);
        // Set last, so an exception thrown by any earlier step leaves reporting disabled.
        isInitialized = true;
    }

    /**
     * Returns null when lookup fails for any reason, including a missing metaData bundle, because
     * every Throwable is caught and logged.
     */
    private static String getMetaDataByKey(String nodeKey){
        String value = null;
        try {
            ApplicationInfo ai = UserAppHelper.curApp().getPackageManager().getApplicationInfo(UserAppHelper.curApp().getPackageName(), PackageManager.GET_META_DATA);
            value = TypeUtil.ObjectToString(ai.metaData.get(nodeKey));

        } catch (Throwable e) {
            DBTLogger.LogD(TAG, "Not found metadata key ==" + nodeKey);
        }
        return value;
    }

    /**
     * Loads the push manager class by name, builds it with its no-argument constructor and calls
     * initCompactAnalysis; a missing class or method, or an exception from the call itself, gives
     * false.
     */
    public boolean checkAndSetUpUmengPushPlugin(){
        boolean isInstall = false;
        try {
            Class<?> clz = Class.forName("com.weltaria.third.manager.UmengPushManagerImp");
            Object object = clz.newInstance();
            Method method = clz.getDeclaredMethod("initCompactAnalysis");
            method.invoke(object);
            isInstall = true;
        } catch (Exception e) {
            UserApp.LogD(TAG, "Umeng Push SDK not Found!");
        }
        return isInstall;
    }

    @Override
    public void initSDKInGameAct(Activity act) {
        // Without a prior successful initSDK, the game agent is neither started nor switched on
        // for resume and pause.
        if (!checkInitialized()) {
            return;
        }
        UMGameAgent.init(act);
        USE_GAME_STATIC = true;
    }

    @Override
    public void setSessionContinueMillis(long millis) {
        if (!checkInitialized()) {
            return;
        }
        MobclickAgent.setSessionContinueMillis(millis);
    }

    @Override
    public void onResume(Activity activity) {
        if (!checkInitialized()) {
            return;
        }
        // Resume and pause are chosen by the same flag, so both always go to the same agent.
        if (USE_GAME_STATIC) {
            UMGameAgent.onResume(activity);
        } else {
            MobclickAgent.onResume(activity);
        }
        // Class name and suffix are joined with no separator, e.g. "MainActivityonResume"; a null
        // activity logs just "onResume".
        logD( (activity != null ? activity.getClass().getSimpleName() : "") + "onResume");
    }

    @Override
    public void onPause(Activity activity) {
        if (!checkInitialized()) {
            return;
        }
        if (USE_GAME_STATIC) {
            UMGameAgent.onPause(activity);
        } else {
            MobclickAgent.onPause(activity);
        }
        logD( (activity != null ? activity.getClass().getSimpleName() : "") + "onPause");
    }

    @Override
    public void onPageStart(String pageName) {
        if (!checkInitialized()) {
            return;
        }
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        if (!checkInitialized()) {
            return;
        }
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onLevelStart(String level) {
        if (!checkInitialized()) {
            return;
        }
        UMGameAgent.startLevel(level);
    }

    @Override
    public void onLevelFail(String level) {
        if (!checkInitialized()) {
            return;
        }
        UMGameAgent.failLevel(level);
    }

    @Override
    public void onLevelFinish(String level) {
        if (!checkInitialized()) {
            return;
        }
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void onBuyItem(String item, int itemNum, double priceInVirtualCurrency) {
        if (!checkInitialized()) {
            return;
        }
        UMGameAgent.buy(item, itemNum, priceInVirtualCurrency);
    }

    @Override
    public void onEvent(Context context, String event) {
        if (!checkInitialized()) {
            return;
        }
        logD("onEvent="+event);
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void onEvent(Context context, String event, String label) {
        if (!checkInitialized()) {
            return;
        }
        logD("onEvent="+event+","+label);
        MobclickAgent.onEvent(context, event, label);
    }

    @Override
    public void onEvent(Context context, String event, HashMap<String, Object> map) {
        if (!checkInitialized()) {
            return;
        }
        // Boolean values are turned into strings before sending; the caller's own map object is
        // changed and returned.
        map = checkAndFilterBoolValue(map);
        MobclickAgent.onEventObject(context, event, map);
        logD("onEvent="+event + (map != null ? ",param" + map.toString() : ""));
    }

    @Override
    public HashMap<String, Object> checkAndFilterBoolValue(HashMap<String, Object> map) {
        if (map == null) {
            return map;
        }
        //map中的bool类型都转化成string
        Set<String> keySet = map.keySet();
        Iterator<String> it = keySet.iterator();
        while(it.hasNext()){
            String key = it.next();
            Object object = map.get(key);
            if(object instanceof Boolean){
                Boolean value = (Boolean)object;
                map.put(key, value?"true":"false");
            }
        }
        return map;
    }

    @Override
    public void onEvent(final Context context, final String event_id, final int n) {
        if (!checkInitialized()) {
            return;
        }
        // The n events are sent one by one on the app's thread pool, so this returns and logs
        // before they go out; n of zero or less sends nothing.
        UserApp.curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < n; i++) {
                    MobclickAgent.onEvent(context, event_id);
                }
            }
        });
        logD("onEventDuration=" + event_id + ", count:"+n);
    }

    @Override
    public void onEvent(final Context context, final String event_id, final String label, final int n) {
        if (!checkInitialized()) {
            return;
        }
        UserApp.curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < n; i++) {
                    MobclickAgent.onEvent(context, event_id, label);
                }
            }
        });
        logD("onEventDuration="+event_id+","+label+ ", count:"+n);
    }

    @Override
    public void onEventDuration(Context context, String event_id, int duration) {
        if (!checkInitialized()) {
            return;
        }
        // The event id is also sent as a map parameter, and the duration becomes the event's
        // numeric value.
        Map<String, String> map = new HashMap<>();
        map.put("event_id", event_id);
        MobclickAgent.onEventValue(context, event_id, map, duration);
        logD("onEventDuration=" + event_id + ", time:"+duration);
    }

    @Override
    public void onEventDuration(Context context, String event_id, String label, int duration) {
        if (!checkInitialized()) {
            return;
        }
        // Same as the two-argument form, with the label added as a second parameter.
        Map<String, String> map = new HashMap<>();
        map.put("event_id", event_id);
        map.put("label", label);
        MobclickAgent.onEventValue(context, event_id, map, duration);
        logD("onEventDuration="+event_id+","+label+ ", time:"+duration);
    }

    @Override
    public void onEventValue(Context context, String event_id, HashMap<String, String> map, int value) {
        if (!checkInitialized()) {
            return;
        }
        MobclickAgent.onEventValue(context, event_id, map, value);
    }

    @Override
    public void reportError(Context context, String msg) {
        if (!checkInitialized()) {
            return;
        }
        MobclickAgent.reportError(context, msg);
    }

    @Override
    public void onKillProcess(Context context) {
        if (!checkInitialized()) {
            return;
        }
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Background, foreground and debug-mode calls are accepted and ignored.
     */
    @Override
    public void onAppEnterBackground(Context context) {

    }

    @Override
    public void onAppEnterForeground(Context context) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    private static void logD(String logInfo) {
        DBTLogger.LogD(TAG, logInfo);
    }
}

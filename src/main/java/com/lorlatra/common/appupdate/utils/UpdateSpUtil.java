/*
 * Stores the app-update prompt state in one private SharedPreferences file. It holds the last
 * update description as Gson JSON, today's dialog count and the time it was last shown, a "not
 * today" timestamp, an ignored version, a Wi-Fi download flag and counter, and an install flag
 * saved together with the running version name. Every accessor opens that file through getSP, so
 * all callers share one store keyed by the constants below. Day-based values are checked with
 * DateUtils.isToday, so they lapse at local midnight. saveAppInstallStatus records the running
 * version; a later checkIsNewVersionInstallSuccess that sees a different version reports the
 * install and clears the prompt state.
 */
package com.lorlatra.common.appupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.VersionUtils;

public class UpdateSpUtil {

    /**
     * Name of the preferences file used by every method; changing it leaves all previously saved
     * state unread.
     */
    private static final String PREFS_FILE = "dbt_update_app_config.xml";

    // 更新app的json实体类
    public static final String UPDATE_APP_BEAN = "update_app_bean";

    // 当天升级弹窗弹出次数
    public static final String ALERT_DISPLAY_COUNT = "alert_display_count";

    // 升级弹窗上次弹出时间
    public static final String ALERT_LAST_DISPLAY_TIME = "alert_last_display_time";

    // 是否在请求到升级信息后自动下载
    public static final String ALERT_WIFI_DOWNLOAD_STATE = "alert_wifi_download_state";

    // 本次下载次数
    public static final String ALERT_SILENT_DOWNLOAD_COUNT = "alert_silent_download_count";

    // 今日不需再弹升级弹窗
    public static final String TODAY_IS_NOT_NEED_SHOW = "today_is_not_need_show";

    // 忽略当前版本
    public static final String IGNORE_VERSION = "ignore_version";

    // 下载apk安装成功
    public static final String INSTALL_SUCCESS_STATUS = "install_success_status";

    // 老版本名字
    private static final String OLD_VERSION_NAME = "old_version_name";

    /**
     * MODE_PRIVATE keeps the file to this app, and Android returns the same cached
     * SharedPreferences instance for the same name on each call.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A null bean is ignored and the previous JSON stays. apply updates memory at once and writes
     * to disk in the background.
     */
    public static void saveUpdateAppJsonBean(Context context,UpdateApp updateApp) {
        if (updateApp == null) {
            return;
        }
        SharedPreferences prefs = getSP(context);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(updateApp);
        prefs.edit().putString(UPDATE_APP_BEAN, jsonStr).apply();
    }

    @Nullable
    public static UpdateApp getUserAppJsonBean(Context context) {
        SharedPreferences prefs = getSP(context);
        String jsonStr = prefs.getString(UPDATE_APP_BEAN, null);
        // A missing or empty value returns null without calling Gson.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, new TypeToken<UpdateAppBean>(){}.getType());
    }

    /**
     * 保存显示升级弹框的次数
     */
    public static void saveDisplayCount(Context context, int count) {
        DBTLogger.LogI("DBTAppUpdate", "保存弹窗展示次数：" + count);
        SharedPreferences prefs = getSP(context);
        prefs.edit().putInt(ALERT_DISPLAY_COUNT, count).apply();
    }

    //保存当前自动下载的次数
    public static void saveCurSilentDownloadCount(Context context, int count) {
        SharedPreferences prefs = getSP(context);
        prefs.edit().putInt(ALERT_SILENT_DOWNLOAD_COUNT, count).apply();
    }

    public static int getCurSilentDownloadCount(Context context) {
        SharedPreferences prefs = getSP(context);
        return prefs.getInt(ALERT_SILENT_DOWNLOAD_COUNT, 0);
    }

    /**
     * This is not a pure read. When the last display time is not today, including the 0 default
     * for never shown, it saves a count of 0 and returns 0, so the daily cap restarts each local
     * day.
     */
    public static int getDisplayCount(Context context) {
        if (!DateUtils.isToday(getLastDisplayTime(context))) {
            saveDisplayCount(context, 0);
            return 0;
        }
        SharedPreferences prefs = getSP(context);
        return prefs.getInt(ALERT_DISPLAY_COUNT, 0);
    }

    /**
     * 保存弹出升级弹框的时间
     */
    private static void saveLastDisplayTime(Context context) {
        DBTLogger.LogI("DBTAppUpdate", "保存当前弹出时间");
        SharedPreferences prefs = getSP(context);
        prefs.edit().putLong(ALERT_LAST_DISPLAY_TIME, System.currentTimeMillis()).apply();
    }

    public static long getLastDisplayTime(Context context) {
        SharedPreferences prefs = getSP(context);
        return prefs.getLong(ALERT_LAST_DISPLAY_TIME, 0);
    }

    /**
     * Only a negative max skips counting. The count must be read before the time is stamped,
     * because stamping first would make yesterday's stale count look like today's. Example: shown
     * 3 times yesterday, so getDisplayCount resets it to 0 and 1 is saved.
     */
    public static void increaseTodayDisplayCount(Context context,int maxDisplayCount) {
        if(maxDisplayCount<0){
            return;
        }
        int cnt = getDisplayCount(context);
        saveDisplayCount(context, cnt + 1);
        saveLastDisplayTime(context);
    }

    /**
     * 保存忽略当前版本
     */
    public static void saveIgnoreCurVersion(Context context, String curVersion) {
        SharedPreferences prefs = getSP(context);
        prefs.edit().putString(IGNORE_VERSION, curVersion).apply();
    }

    /**
     * 是否忽略当前版本
     */
    public static boolean isNeedIgnoreCurVersion(Context context, String curVersion) {
        SharedPreferences prefs = getSP(context);
        // With nothing saved the stored value is empty, which only an empty curVersion matches; a
        // null curVersion gives false.
        return prefs.getString(IGNORE_VERSION, "").equals(curVersion);
    }

    /**
     * 是否需要静默下载
     */
    public static void saveIsWhenWifiToDownload(Context context,boolean needSilentDownload) {
        SharedPreferences prefs = getSP(context);
        prefs.edit().putBoolean(ALERT_WIFI_DOWNLOAD_STATE, needSilentDownload).apply();
    }

    public static boolean getIsWhenWifiToDownload(Context context) {
        SharedPreferences prefs = getSP(context);
        return prefs.getBoolean(ALERT_WIFI_DOWNLOAD_STATE, false);
    }

    /**
     * 今日是否还需再弹升级弹窗
     */
    public static void saveTodayIsNotNeedShow(Context context) {
        SharedPreferences prefs = getSP(context);
        prefs.edit().putLong(TODAY_IS_NOT_NEED_SHOW, System.currentTimeMillis()).apply();
    }

    public static boolean todayIsNotNeedShow(Context context) {
        SharedPreferences prefs = getSP(context);
        // 0 means the user never chose "not today", so it returns false before any date check.
        long time = prefs.getLong(TODAY_IS_NOT_NEED_SHOW, 0);
        if (time == 0) {
            return false;
        }
        return DateUtils.isToday(time);
    }

    /**
     * 保存是否安装成功
     */
    public static void saveAppInstallStatus(Context context, boolean status) {
        // The running version name is stored next to the flag so that a later check can tell
        // whether the version has changed.
        Context appCtx = context.getApplicationContext();
        SharedPreferences prefs = getSP(appCtx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(INSTALL_SUCCESS_STATUS, status);
        editor.putString(OLD_VERSION_NAME, VersionUtils.getInstance().getVersionName(context));
        editor.apply();
    }

    /**
     * 检查是否有新版本安装成功
     */
    public static boolean checkIsNewVersionInstallSuccess(Context context) {
        boolean isNewVersionInstallSuccess = false;
        Context appCtx = context.getApplicationContext();
        SharedPreferences prefs = getSP(appCtx);
        // Empty when never saved; in that case the flag's false default keeps the result false.
        String oldVersionName = prefs.getString(OLD_VERSION_NAME, "");
        String newVersionName = VersionUtils.getInstance().getVersionName(context);
            // 版本号不能相等
            if (!oldVersionName.equals(newVersionName)) {
                // The flag is read only when the version differs, so a set flag on the same
                // version gives false and stays stored.
                isNewVersionInstallSuccess = prefs.getBoolean(INSTALL_SUCCESS_STATUS, false);
            }
        if (isNewVersionInstallSuccess) {
            DBTLogger.LogD("DBTAppUpdate", "新版本安装成功.newVersionName>" + newVersionName);
            UpdateStatisticUtil.reportInstallPackageSuccess();
            // The success is reported once, because the flag is cleared here with the rest of the
            // state. putString with null removes the cached bean and the old version name, so the
            // new version starts with no counts, timestamps or cached update info.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(INSTALL_SUCCESS_STATUS, false);
            editor.putString(UPDATE_APP_BEAN, null);
            editor.putInt(ALERT_DISPLAY_COUNT, 0);
            editor.putLong(ALERT_LAST_DISPLAY_TIME, 0);
            editor.putLong(TODAY_IS_NOT_NEED_SHOW, 0);
            editor.putInt(ALERT_SILENT_DOWNLOAD_COUNT, 0);
            editor.putBoolean(ALERT_WIFI_DOWNLOAD_STATE, false);
            editor.putString(OLD_VERSION_NAME, null);
            editor.apply();
        }
        return isNewVersionInstallSuccess;
    }

    /**
     * 检查是否弹窗已经超过最大值
     */
    public static boolean isDisplayCountLimit(Context context, int maxDisplayCount) {
        // A zero or negative max means there is no cap. Example: a max of 3 with 3 shows today
        // gives true. getDisplayCount may reset a stale count first.
        int displayCount = getDisplayCount(context);
        return (maxDisplayCount > 0) ? (maxDisplayCount <= displayCount) : false;
    }

    /**
     * 判断是否需要显示弹窗
     */
    public static boolean isDisplayFrequencyLimit(Context context, int minInterval) {
        // 相隔时间控制
        if (minInterval > 0) {
            // minInterval is in minutes and the elapsed time is truncated. Last shown 90 seconds
            // ago gives 1, which is under 5, so the result is true (too soon). Never shown (time
            // 0) returns false.
            long curDisplayTime = System.currentTimeMillis();
            long lastDisplayTime = getLastDisplayTime(context);
            if(lastDisplayTime==0){
                return false;
            }
            long differTime = ((curDisplayTime - lastDisplayTime) / 1000) / 60;
            if (differTime < minInterval) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the counters, timestamps and Wi-Fi flag but keeps the cached bean, the ignored
     * version and the install state, unlike the reset after a detected install.
     */
    public static void resetUpdateShowCount(Context context) {
        SharedPreferences prefs = getSP(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ALERT_DISPLAY_COUNT, 0);
        editor.putLong(ALERT_LAST_DISPLAY_TIME, 0);
        editor.putLong(TODAY_IS_NOT_NEED_SHOW, 0);
        editor.putInt(ALERT_SILENT_DOWNLOAD_COUNT, 0);
        editor.putBoolean(ALERT_WIFI_DOWNLOAD_STATE, false);
        editor.apply();
    }

}

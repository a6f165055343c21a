/*
 * Keeps the running Application in a static field that curApp() returns. Other classes use it to
 * reach assets, preferences and the shared thread pool. onCreate must run before any of them,
 * because curApp() returns null until it does. Stored parameters go to one private preferences
 * file, and the main activity is kept so that doAppExit can finish it before killing the process.
 * The remaining static methods hand on to the channel, device and logging utilities.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.weltaria.common.managers.AliDunManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.UnionIdUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The framework's Application: the app-wide thread pool, stored parameters and main activity. */
public class UserApp extends Application {

    /** The file that holds the app's stored parameters ("liveTime" and the like). */
    public static final String SP_PARAMS = "UserAppParams";

    /**
     * Null until onCreate; isDebugVersion returns false while it is null.
     */
    private static UserApp sApp;
    /**
     * A cached pool creates threads as needed and reuses idle ones; nothing here shuts it down.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Set through setMainAct and held as a strong reference until replaced.
     */
    private Activity mainAct;

    public static UserApp curApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the manager is initialised, so code that runs during that call can
        // already reach curApp().
        sApp = this;
        DBTClient.getManager(AliDunManager.class).initApplication(this);
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public Activity getMainAct() {
        return mainAct;
    }

    public void setMainAct(Activity act) {
        mainAct = act;
    }

    /** Ends the game: the main activity finishes and the process is killed. */
    public void doAppExit() {
        // With no main activity set, the process is still killed.
        if (mainAct != null) {
            mainAct.finish();
        }
        // Ends the process at once, so nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getSharePrefParamValue(String key, String defValue) {
        return getSharePrefParamValue(this, key, defValue);
    }

    public String getSharePrefParamValue(Context context, String key, String defValue) {
        // A missing key returns defValue.
        return context.getSharedPreferences(SP_PARAMS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        setSharePrefParamValue(this, key, value);
    }

    public void setSharePrefParamValue(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        context.getSharedPreferences(SP_PARAMS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getAppChannel() {
        return ChannelUtil.instance().getAppChannel();
    }

    public String getUmengChannel() {
        return ChannelUtil.instance().getUmengChannel();
    }

    public String getUmengAppKey() {
        return UnionIdUtils.getInstance().getUmengAppKey();
    }

    public static String getAppChannelStatic() {
        return ChannelUtil.instance().getAppChannel();
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(boolean original) {
        return DevicesUtils.getDeviceId(original);
    }

    public static boolean isDebugVersion() {
        // True only when the installed package is marked debuggable.
        return sApp != null && (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showToast(Context context, String msg) {
        showToastEx(context, msg, false);
    }

    public static void showToastEx(Context context, String msg, boolean longTime) {
        Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }
}

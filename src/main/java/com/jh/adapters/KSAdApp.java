/*
 * Starts the KS ad SDK at most once per process, with the shared isInit flag guarding two entry
 * points. initAppPlatID, called with the Application, acts only for a fixed set of platform ids
 * and only in the main process, and it schedules the init on a Handler. initSDK, called with a
 * context, runs the init at once if it has not happened yet. getInstance creates the single
 * instance lazily with double-checked locking.
 */
package com.jh.adapters;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.utils.DAULogger;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.weltaria.common.UserApp;

public class KSAdApp extends DAUAdsApp {

    private static String TAG = "KSAdApp";

    private static int VERSION_CODES_Q = 29;

    private int mNoSpaceFailCount = 0;
    private int mFailCount = 0;
    private boolean isInit = false;
    public KsSplashScreenAd mKsSplashScreenAd = null;

    static KSAdApp instance;

    public static KSAdApp getInstance() {
        if (instance == null) {
            synchronized (KSAdApp.class) {
                if (instance == null) {
                    instance = new KSAdApp();
                }
            }
        }
        return instance;
    }

    @Override
    public void initAppPlatID(Application application, DAUAdPlatDistribConfig adPlatConfig) {
        // The flag is read through getInstance, so the shared instance's state decides, even if
        // this method runs on another object.
        if (getInstance().isInit) {
            return;
        }

        // Any other platform id falls through and does nothing.
        if (adPlatConfig.platId == 711
                || adPlatConfig.platId == 719
                || adPlatConfig.platId == 720
                || adPlatConfig.platId == 751
                || adPlatConfig.platId == 772
                || adPlatConfig.platId == 773
                || adPlatConfig.platId == 774
        ) {
            // 配置文件中的 appid
            String[] split = adPlatConfig.adIdVals.split(",");
            // The app id is the first comma-separated value of adIdVals.
            final String appid = split[0];

            DAULogger.LogDByDebug(TAG + " initApp appid : " + appid);
            //判断是否在主进程中执行初始化
            String processName = getCurrentProcessName(application);
            // Init runs only in the process whose name equals the package name. An empty name from
            // getCurrentProcessName also returns here.
            if (processName == null || !processName.equals(UserApp.getAppPkgName(application))) {
                return;
            }

            // The SDK init runs 2 seconds later and sets isInit then, so an initSDK call in that
            // gap inits at once and this one is skipped. The Handler uses the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because initSDK may have run during the delay.
                    if (getInstance().isInit) {
                        return;
                    }
                    KsAdSDK.init(application, new SdkConfig
                            .Builder()
                            .appId(appid)
                            .showNotification(true)
                            .build());
                    getInstance().isInit = true;
                }
            }, 2000);
            return;
        }
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param appId
     */
    public void initSDK(Context context, String appId) {
        DAULogger.LogDByDebug(TAG + " initSDK isInit : " + isInit);
        if (!isInit) {
            DAULogger.LogDByDebug(TAG + " initSDK appid : " + appId);
            KsAdSDK.init(context, new SdkConfig
                    .Builder()
                    .appId(appId)
                    .showNotification(true)
                    .build());
            isInit = true;
        }
    }

    /**
     * Scans the running processes for one whose pid matches this process and returns its name, or
     * an empty string when none matches.
     */
    private String getCurrentProcessName(Application application) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (pid == process.pid) {
                processName = process.processName;
            }
        }
        return processName;
    }
}

package com.lorlatra.common.appupdate.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;

import java.io.File;
import java.util.List;

/** Network state, the package file, the installer and small view helpers of the update part. */
public class UpdateCommonUtils {

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The package file of this strategy's version in its target path. */
    public static File getAppFile(UpdateApp updateApp) {
        return new File(updateApp.getTargetPath(), "update_" + updateApp.getNewVersion() + ".apk");
    }

    /** The package is complete on disk (the download writes it under this name only at its end). */
    public static boolean appIsDownloaded(UpdateApp updateApp) {
        return updateApp != null && updateApp.getTargetPath() != null && getAppFile(updateApp).isFile();
    }

    /** Starts the system installer for the package and records that the install was started. */
    public static void installApp(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Android 7 and later refuse a file:// Uri to another app: the installer reads the
            // package through the manifest's FileProvider, with the read grant above.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updatefileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            UpdateSpUtil.saveAppInstallStatus(context, true);
        } catch (Exception e) {
            DBTLogger.LogE("DBTAppUpdate", "installApp: " + e.getMessage());
        }
    }

    /** A package download is running. */
    public static boolean checkDownloadServiceIsRunning(Context context) {
        return DownloadService.isRunning();
    }

    /** className is the activity on top of this app's task. */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static View createViewById(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static int dip2px(float dpValue, Context context) {
        return CommonUtil.dip2px(context, dpValue);
    }
}

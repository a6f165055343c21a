/*
 * Runs one package download at a time per binder. start hands the UpdateApp's URL and target file
 * to its HttpManager with a Task as the FileCallback, and the Task relays progress and the result
 * to the caller's DownloadCallback. stop flags the current Task as canceled, so the download loop
 * ends with an error. The static sBinder is set on bind and on each start, which lets isRunning
 * answer without a connection.
 */
package com.lorlatra.common.appupdate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.listener.HttpManager;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.weltaria.common.utils.DBTLogger;

import java.io.File;

/** Downloads the update package into the UpdateApp's target path through its HttpManager. */
public class DownloadService extends Service {

    private static final String TAG = "DBTAppUpdate";

    /** The binder of the running service, if any: whether a download runs in this process. */
    private static DownloadBinder sBinder;

    /**
     * One binder per service instance, returned on every bind.
     */
    private final DownloadBinder mBinder = new DownloadBinder();

    public static void bindService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * False until a binder has been bound or started, and again once the current download ends, is
     * stopped or the service is destroyed.
     */
    public static boolean isRunning() {
        return sBinder != null && sBinder.isDownloading;
    }

    @Override
    public IBinder onBind(Intent intent) {
        sBinder = mBinder;
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mBinder.isDownloading = false;
        super.onDestroy();
    }

    public class DownloadBinder extends Binder {

        public volatile boolean isDownloading;

        /** The callback of the download now running; a stopped one is no longer current. */
        private Task mTask;

        public void start(UpdateApp updateApp, DownloadCallback callback) {
            sBinder = this;
            String url = updateApp.getApkFileUrl();
            HttpManager httpManager = updateApp.getHttpManager();
            // Refused before any state changes, so isDownloading keeps its value. httpManager is
            // transient in UpdateApp, so an UpdateApp restored from serialized form arrives
            // without one unless setHttpManager is called again.
            if (TextUtils.isEmpty(url) || httpManager == null) {
                callback.onError("no package url");
                return;
            }
            File file = UpdateCommonUtils.getAppFile(updateApp);
            isDownloading = true;
            mTask = new Task(callback);
            DBTLogger.LogI(TAG, "download " + url + " -> " + file);
            // The folder and the name are passed separately; with UpdateAppHttpUtil the data first
            // goes to a .tmp file beside the final one.
            httpManager.download(url, file.getParent(), file.getName(), mTask);
        }

        /**
         * The canceled Task's download thread still ends with onError, which reaches the old
         * callback, but end() leaves this binder's state alone because mTask was cleared.
         */
        public void stop(UpdateApp updateApp) {
            if (mTask != null) {
                mTask.canceled = true;
                mTask = null;
            }
            isDownloading = false;
        }

        private class Task implements HttpManager.FileCallback {
            private final DownloadCallback callback;
            private volatile boolean canceled;

            Task(DownloadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                callback.setMax(total);
                // Turns the 0 to 1 fraction into the 0 to 100 range DownloadCallback expects: 0.42
                // becomes 42.
                callback.onProgress(progress * 100, total);
            }

            @Override
            public void onResponse(File file) {
                // State is reset before the callback, so a callback that calls start again finds
                // the binder idle.
                end();
                callback.onFinish(file);
            }

            @Override
            public void onError(String error) {
                end();
                callback.onError(error);
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            private void end() {
                // Only the current task resets state: a Task that was stopped and replaced must
                // not clear isDownloading for the newer download.
                if (mTask == this) {
                    mTask = null;
                    isDownloading = false;
                }
            }
        }
    }

    public interface DownloadCallback {
        void onStart();

        /** progress: 0 to 100; total: the package's bytes. */
        void onProgress(float progress, long total);

        void setMax(long total);

        /** true: the file is handled. */
        boolean onFinish(File file);

        void onError(String msg);
    }
}

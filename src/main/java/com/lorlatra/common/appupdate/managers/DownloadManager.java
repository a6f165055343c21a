/*
 * Binds to DownloadService to fetch an update package and relays the service's download events to
 * an optional dialog callback and to a required finish listener. download() stores the app and
 * resets the error counter. Once the binder arrives, it starts the transfer with a callback built
 * by loadDownloadCallback(). On an error the download is stopped and then restarted once, but only
 * for the first error while on Wi-Fi and not stopped by the user; otherwise the error goes to the
 * dialog callback. stopDownload and isDownloading do nothing useful until the service has
 * connected.
 */
package com.lorlatra.common.appupdate.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.dialogs.UpdateNormalDlg;
import com.lorlatra.common.appupdate.listener.IUpdateDownloadCallback;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.weltaria.common.utils.DBTLogger;

import java.io.File;

public class DownloadManager {

    /**
     * Failures counted since the last download() call; the retry in onError and the reconnect
     * logic that reads getCurDownloadErrorCount both act only when it equals 1.
     */
    private int curDownloadErrorCount = 0;

    /**
     * Null until onServiceConnected runs, which is why stopDownload and isDownloading check it
     * first.
     */
    private DownloadService.DownloadBinder mDownloadBinder;

    private UpdateApp mUpdateApp;

    private final Context mContext;
    private final OnDownloadFinishListener mDownloadListener;
    private IUpdateDownloadCallback mDialogDownloadCallback;

    public DownloadManager(Context context, OnDownloadFinishListener downloadListener) {
        mContext = context;
        mDownloadListener = downloadListener;
    }

    public void setDownloadCallbackByDialog(IUpdateDownloadCallback downloadCallback){
        mDialogDownloadCallback = downloadCallback;
    }

    /**
     * 绑定DownloadService下载新包
     */
    public void download(UpdateApp app) {
        mUpdateApp = app;
        curDownloadErrorCount = 0;
        // onServiceDisconnected does nothing, so the binder field keeps its last value after a
        // disconnect.
        DownloadService.bindService(mContext, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDownloadBinder = (DownloadService.DownloadBinder) service;
                mDownloadBinder.start(mUpdateApp, loadDownloadCallback());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });
    }

    /**
     * 下载回调接口
     */
    private DownloadService.DownloadCallback loadDownloadCallback() {
        // The dialog callback field is read at each event rather than captured here, so a callback
        // set after the download started still receives the later events.
        return new DownloadService.DownloadCallback() {

            @Override
            public void onStart() {
                if (mDialogDownloadCallback != null) {
                    mDialogDownloadCallback.onDownloadStart();
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                if (mDialogDownloadCallback != null) {
                    mDialogDownloadCallback.onDownloadProgress(progress, total);
                }
            }

            @Override
            public void setMax(long total) {
                if (mDialogDownloadCallback != null) {
                    mDialogDownloadCallback.onSetDownloadMax(total);
                }
            }

            @Override
            public boolean onFinish(File file) {
                // The dialog is told first, then the finish listener; false is returned in every
                // case.
                if (mDialogDownloadCallback != null) {
                    mDialogDownloadCallback.onDownloadFinish(file);
                }
                mDownloadListener.onDownloadFinish(file);
                return false;
            }

            @Override
            public void onError(String msg) {
                DBTLogger.LogE("DBTAppUpdate","更新包下载失败:"+msg);
                // Example: first failure on Wi-Fi with isStopByUser false gives count 1, so the
                // current job is stopped and restarted with a fresh callback. A second failure
                // gives count 2 and falls through to onDownloadError.
                curDownloadErrorCount++;
                stopDownload();
                if (curDownloadErrorCount == 1 && UpdateCommonUtils.isWifi(mContext) && !UpdateNormalDlg.isStopByUser){
                    mDownloadBinder.start(mUpdateApp, loadDownloadCallback());
                }else if (mDialogDownloadCallback != null) {
                    mDialogDownloadCallback.onDownloadError(msg);
                }
            }
        };
    }

    public interface OnDownloadFinishListener {
        void onDownloadFinish(File file);
    }

    public void stopDownload(){
        if (mDownloadBinder != null && mUpdateApp != null) {
            mDownloadBinder.stop(mUpdateApp);
        }
    }

    public boolean isDownloading(){
        if (mDownloadBinder != null) {
            return mDownloadBinder.isDownloading;
        }else{
            return false;
        }
    }

    public int getCurDownloadErrorCount(){
        return curDownloadErrorCount;
    }


    /**
     * Only stops a download that the binder reports as in progress; nothing else is cleared here.
     */
    public void ifNotDownloadClearNotify(){
        if (isDownloading()){
            stopDownload();
        }
    }
}

/*
 * Coordinates update checks, downloads and dialogs as a process-wide singleton holding a
 * DialogManager, ConfigManager and DownloadManager created in init(). init() must run before most
 * public methods, which dereference those managers; it also schedules a first check ten seconds
 * later on the main thread. When the config reports an update, startDownload registers a
 * connectivity receiver and hands the current UpdateApp to the download manager. A finished
 * download records statistics and installs only if a dialog is showing. onDestroy interrupts a
 * pending dialog thread, stops an active download, unregisters the receiver and drops the
 * singleton.
 */
package com.lorlatra.common.appupdate.managers;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.listener.INetWorKChangeListener;
import com.lorlatra.common.appupdate.listener.IUpdateDownloadCallback;
import com.lorlatra.common.appupdate.receiver.NetWorkChangeReceiver;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.lorlatra.common.appupdate.utils.UpdateStatisticUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.VersionUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateModel {

    private DialogManager mDialogManager;

    private ConfigManager mConfigManager;

    private DownloadManager mDownloadManager;

    private String curVersionName;

    /**
     * Weak so the singleton does not keep the Activity alive; every use calls get(), which yields
     * null once the Activity is collected.
     */
    private WeakReference<Activity> mActivity;

    //网络广播接收器
    private NetWorkChangeReceiver mNetChangeReceiver;

    private Thread mThread;
    private Runnable mRunnable;

    private static UpdateModel mInstance;

    public static UpdateModel getInstance(){
        if (mInstance == null) {
            synchronized (UpdateModel.class) {
                if (mInstance == null){
                    mInstance = new UpdateModel();
                }
            }
        }
        return mInstance;
    }

    public void init(Activity activity){
        mActivity = new WeakReference<>(activity);

        // Compared with the offered version in haveUpdateSuccess to tell whether the update is
        // already installed.
        curVersionName = VersionUtils.getInstance().getVersionName(mActivity.get());
        mDownloadManager = new DownloadManager(mActivity.get(), new DownloadManager.OnDownloadFinishListener() {
            @Override
            public void onDownloadFinish(File file) {
                downloadApkFinish(file);
            }
        });
        mDialogManager = new DialogManager(mActivity.get());
        // The UpdateApp argument is ignored; startDownload reads the current app from the config
        // manager instead.
        mConfigManager = new ConfigManager(mActivity.get(), new ConfigManager.OnConfigLoadListener() {
            @Override
            public void onStartDownload(UpdateApp updateApp) {
                startDownload();
            }
        });

        // 检查是否是新版本安装成功
        UpdateSpUtil.checkIsNewVersionInstallSuccess(mActivity.get());

        // Delay of 10000 ms before the first check, run on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startCheckUpdate();
            }
        }, 10000);
    }

    public void setDownloadCallbackByDialog(IUpdateDownloadCallback downloadCallback){
        mDownloadManager.setDownloadCallbackByDialog(downloadCallback);
    }

    public void startCheckUpdate(){
        DBTLogger.LogI("DBTAppUpdate","startCheckUpdate..>"+mConfigManager);
        if (mConfigManager == null)return;
        // 正在下载
        if (mDownloadManager.isDownloading()) {
            DBTLogger.LogI("DBTAppUpdate","APP正在更新！");
            return;
        }
        mConfigManager.checkHaveNewUpdate();
    }

    public void startDownload(){
        if (mConfigManager == null || mConfigManager.getCurUpdateApp() == null){return;}
        // registerReceiver returns early once a receiver exists, so repeated downloads register it
        // only once.
        registerReceiver();
        mDownloadManager.download(mConfigManager.getCurUpdateApp());
    }

    private void downloadApkFinish(File file){

        UpdateSpUtil.saveIsWhenWifiToDownload(mActivity.get(),false);

        // The network type at finish time, not at start, decides which success statistic is
        // reported.
        if (UpdateCommonUtils.isWifi(mActivity.get())){
            UpdateStatisticUtil.reportWifiDownloadSuccess();
        }else{
            UpdateStatisticUtil.reportNormalDownloadSuccess();
        }

        // Without a visible dialog the file is only kept and no install is started here.
        if (mDialogManager.isDialogShowing()) {
            UpdateCommonUtils.installApp(mActivity.get(), file);
        }
        DBTLogger.LogI("DBTAppUpdate","下载完成");
    }

    public void stopDownload(){
        mDownloadManager.stopDownload();
    }

    public void showClickDialog(){
        showDialog(false);
    }

    public void showUpdateDialog(){
       showDialog(true);
    }

    private void showDialog(final boolean needCheck){
        if (mConfigManager == null || mConfigManager.getCurUpdateApp() == null || mDialogManager == null)return;
        // At most one dialog thread runs; calls while mThread is set are dropped. If the installed
        // version already matches, run returns before clearing mThread, so later calls are ignored
        // as well.
        if (mThread == null){
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (haveUpdateSuccess()){
                        return;
                    }
                    mDialogManager.showDialogWithType(mConfigManager.getCurUpdateApp(),needCheck);
                    mRunnable = null;
                    mThread = null;
                }
            };
            mThread = new Thread(mRunnable);
            mThread.start();
        }
    }

    private boolean haveUpdateSuccess(){
        // Exact string match, e.g. current "1.2.0" and new "1.2.0" gives true and suppresses the
        // dialog and entrance, while "1.2" against "1.2.0" counts as not updated.
        return curVersionName.equals(mConfigManager.getCurUpdateApp().getNewVersion());
    }

    public void setActivityStatus(int status){
        mDialogManager.setActivityStatus(status);
    }

    public boolean checkShowUpdateEntrance(){
        if (mActivity.get() == null || mConfigManager == null || mConfigManager.getCurUpdateApp() == null){
            return false;
        }
        // The entrance shows only when the app is marked resident with value 1 and the new version
        // is not yet installed.
        return mConfigManager.getCurUpdateApp().isResident() == 1 && !haveUpdateSuccess();
    }

    /**
     * 动态注册网络变化广播
     */
    private void registerReceiver() {

        // Skips when the Activity is gone or a receiver is already registered.
        if (mActivity.get() == null || mNetChangeReceiver != null){return;}

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetChangeReceiver = new NetWorkChangeReceiver();
        mNetChangeReceiver.setINetWorKChangeListener(new INetWorKChangeListener() {
            @Override
            public void onNetWorkChange(boolean isConnected,boolean isWifi) {
                DBTLogger.LogE("DBTAppUpdate","netWorkChange...>"+isConnected+"<count>"+mDownloadManager.getCurDownloadErrorCount());
                if (isConnected){
                    // Restarts after the connection returns only when exactly one error was
                    // counted; download() then resets the counter to 0.
                    if (mDownloadManager.getCurDownloadErrorCount() == 1){
                        DBTLogger.LogE("DBTAppUpdate","reDownload...>");
                        startDownload();
                    }
                }
            }
        });
        mActivity.get().registerReceiver(mNetChangeReceiver, filter);
    }

    /**
     * 移除广播
     */
    private void removeReceiver() {
        if (mNetChangeReceiver != null && mActivity.get() != null) {
            mActivity.get().unregisterReceiver(mNetChangeReceiver);
        }
    }

    public void onDestroy(){
        // Interrupts the pending dialog thread and clears its references.
        if (mThread != null && mThread.isAlive()){
            mThread.interrupt();
            mRunnable = null;
            mThread = null;
        }
        mDownloadManager.ifNotDownloadClearNotify();
        removeReceiver();
        // The next getInstance() builds a new model that needs init() again.
        mInstance = null;
    }

}

/*
 * Decides whether an upgrade or install dialog may be shown over the given activity, and shows it
 * on the UI thread. showDialogWithType picks the install dialog when the package is already
 * downloaded and the upgrade dialog otherwise. Each path first runs a gate check, then, inside the
 * UI runnable, re-checks foreground state, activity status and the static UpdateBaseDialog.isShow
 * flag before showing. That static flag is shared by every DialogManager, so a dialog open for one
 * activity blocks the others. mStatus must be kept current through setActivityStatus, because
 * dialogs appear only while it equals UPConstant.ACT_STATUS_RESUME.
 */
package com.lorlatra.common.appupdate.managers;

import android.app.Activity;
import android.os.Bundle;

import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.dialogs.UpdateBaseDialog;
import com.lorlatra.common.appupdate.dialogs.UpdateNormalDlg;
import com.lorlatra.common.appupdate.dialogs.UpdateWithBannerDlg;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.lorlatra.common.appupdate.utils.UpdateStatisticUtil;
import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * 弹窗装载类
 */
public class DialogManager {
    private static final String TAG = "DBTAppUpdate-DialogManager";

    private final Activity mActivity;
    /**
     * Last dialog created by either show path; dismissDialog cancels this one.
     */
    private UpdateBaseDialog mUpdateDialog;
    private int mStatus = 0;//0: onCreate 1:onPause

    public DialogManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 获取是否不需要显示升级弹窗
     * @param isAutoShow true 表示自动弹窗
     * @param updateApp 更新消息
     * @return true 为不需要显示
     */
    private boolean checkDialogIsNoNeedToShow(boolean isAutoShow, UpdateApp updateApp) {
        // Manual requests (isAutoShow false) pass once the first two checks pass; every later
        // condition limits only automatic prompts.
        if (mActivity == null || mActivity.isFinishing()) {
            DBTLogger.LogE(TAG,"context 为空，或 当前界面正在结束");
            return true;
        }
        //判断当前是否有弹窗正在显示
        if (isDialogShowing()) {
            DBTLogger.LogE(TAG,"当前有弹窗正在展示");
            return true;
        }else {
            if (isAutoShow){
                //判断当前是否正在下载
                if (UpdateCommonUtils.checkDownloadServiceIsRunning(mActivity)) {
                    DBTLogger.LogE(TAG,"当前正在下载，不展示弹窗");
                    return true;
                }
                //判断静默下载条件对应当前次数
                int silentDownload = updateApp.getIsSilentDownload();
                int currentCount = UpdateSpUtil.getCurSilentDownloadCount(mActivity);
                // A positive silent-download limit holds back automatic dialogs until
                // ConfigManager's non-Wi-Fi counter reaches it. For example, limit 3 with count 1
                // suppresses the dialog, while count 3 lets it through.
                if (silentDownload > 0  && currentCount < silentDownload){
                    DBTLogger.LogE(TAG,"当前静默非WiFi下载条件限制次数:"+silentDownload+",当前次数:"+currentCount+",不展示弹窗");
                    return true;
                }
                //当前是否显示今日不提示选项
                if (UpdateSpUtil.todayIsNotNeedShow(mActivity)){
                    DBTLogger.LogE(TAG,"今天不再展示");
                    return true;
                }
                //当前版本是否被用户忽略
                if (UpdateSpUtil.isNeedIgnoreCurVersion(mActivity, updateApp.getNewVersion())){
                    DBTLogger.LogE(TAG,"用户选择忽略该版本");
                    return true;
                }
                //次数或者频率限制是否已经到限制数量
                if (updateApp.isConstraint() != UPConstant.FORCE_UPDATE && (
                        //次数限制到达
                        (UpdateSpUtil.isDisplayCountLimit(mActivity.getApplicationContext(),updateApp.getShowCountLimit())) ||
                                //频率是否超出限制次数
                                UpdateSpUtil.isDisplayFrequencyLimit(mActivity.getApplicationContext(),updateApp.getShowFrequencyLimit())
                )){
                    DBTLogger.LogE(TAG,"非强制更新时生效，次数限制 或者 频率限制");
                    return true;
                }
                //当前 activity 为onPause 时不展示弹窗
                if ( mStatus == UPConstant.ACT_STATUS_PAUSE ) {
                    DBTLogger.LogE(TAG,"当前 Activity 为 onPause ....");
                    return true;
                }
            }
        }
        return false;
    }

    public void showDialog(final UpdateApp updateApp, final boolean isAutoShow){
        //1.判断当前界面是否可以显示弹窗
        if (checkDialogIsNoNeedToShow(isAutoShow,updateApp)){
            return;
        }
        //2.展示弹窗
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //数据存储 Bundle 传入弹窗
                Bundle mThemeBundle = new Bundle();
                mThemeBundle.putSerializable(UPConstant.INTENT_KEY, updateApp);
                // FUNCTION_KEY 0 marks the upgrade dialog; the install path passes 1.
                mThemeBundle.putInt(UPConstant.FUNCTION_KEY, 0);

                // Store updates always get the plain dialog regardless of alert type; only
                // non-store updates without the no-picture alert type get the banner dialog.
                if (UPConstant.UPDATE_FROM_STORE == updateApp.getUpdateStore()){
                    DBTLogger.LogI(TAG,"UPDATE_FROM_STORE");
                    mUpdateDialog = new UpdateNormalDlg(mActivity, updateApp);
                }else if (updateApp.getAlertType() == UPConstant.ALERT_TYPE_NO_PIC) {
                    DBTLogger.LogI(TAG,"ALERT_TYPE_NO_PIC");
                    mUpdateDialog = new UpdateNormalDlg(mActivity, updateApp);
                } else {
                    DBTLogger.LogI(TAG,"ALERT_TYPE_WITH_PIC");
                    mUpdateDialog = new UpdateWithBannerDlg(mActivity, updateApp);
                }

                //设置配置信息，并且是可见的
                boolean isForeground = UpdateCommonUtils.isForeground(mActivity, mActivity.getClass().getName());
                DBTLogger.LogI(TAG,"showDialog mStatus: " + mStatus +"<.dialog.isShow.>"+ UpdateBaseDialog.isShow + "<.foreground.>"+isForeground);
                if (isForeground && mStatus == UPConstant.ACT_STATUS_RESUME && !UpdateBaseDialog.isShow){
                    DBTLogger.LogI(TAG,"升级弹窗展示~");
                    mUpdateDialog.setThemeBundle(mThemeBundle).showAlert();
                    UpdateStatisticUtil.reportDialogShow();
                    //用于控制弹窗是否正在显示
                    UpdateBaseDialog.isShow = true;
                }else {
                    // When the recheck fails nothing is shown and the method returns before
                    // counting, so the daily count rises only for dialogs actually displayed.
                    UpdateBaseDialog.isShow = false;
                    return;
                }
                //标记当天弹窗展示次数加一
                if (updateApp.isConstraint() != UPConstant.FORCE_UPDATE && isAutoShow) {
                    UpdateSpUtil.increaseTodayDisplayCount(mActivity.getApplicationContext(),updateApp.getShowCountLimit());
                }
            }
        });
    }

    public void showInstallDialog(final UpdateApp updateApp, final boolean isAutoShow){
        //1.判断当前界面是否可以显示弹窗
        if (checkInstallDialogIsNoNeedToShow(isAutoShow)){
            return;
        }
        //2.展示安装弹窗
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //数据存储 Bundle 传入弹窗
                Bundle mThemeBundle = new Bundle();
                mThemeBundle.putSerializable(UPConstant.INTENT_KEY, updateApp);
                mThemeBundle.putInt(UPConstant.FUNCTION_KEY, 1);
                // Install prompts always use the plain dialog, and unlike showDialog they never
                // raise the daily display count.
                mUpdateDialog = new UpdateNormalDlg(mActivity, updateApp);

                //设置配置信息，并且是可见的
                boolean isForeground = UpdateCommonUtils.isForeground(mActivity, mActivity.getClass().getName());
                DBTLogger.LogI(TAG,"showInstallDialog mStatus: " + mStatus +"<.dialog.isShow.>"+ UpdateBaseDialog.isShow + "<.foreground.>"+isForeground);
                if (isForeground && mStatus == UPConstant.ACT_STATUS_RESUME && !UpdateBaseDialog.isShow){
                    DBTLogger.LogI(TAG,"安装弹窗展示~");
                    mUpdateDialog.setThemeBundle(mThemeBundle).showAlert();
                    UpdateStatisticUtil.reportInstallDialogShow();
                    //用于控制弹窗是否正在显示
                    UpdateBaseDialog.isShow = true;
                }else {
                    UpdateBaseDialog.isShow = false;
                }
            }
        });
    }

    /**
     * 获取是否不需要显示安装弹窗
     * @param isAutoShow true 表示自动弹窗
     * @return true 为不需要显示
     */
    private boolean checkInstallDialogIsNoNeedToShow(boolean isAutoShow) {
        if (mActivity == null || mActivity.isFinishing()) {
            DBTLogger.LogE(TAG,"context 为空，或 当前界面正在结束");
            return true;
        }
        //判断当前是否有弹窗正在显示
        if (isDialogShowing()) {
            DBTLogger.LogE(TAG,"当前有弹窗正在展示");
            return true;
        }else {
            if (isAutoShow){
                //当前是否显示今日不提示选项
                if (UpdateSpUtil.todayIsNotNeedShow(mActivity)){
                    DBTLogger.LogE(TAG,"安装弹窗今天不展示");
                    return true;
                }
            }
        }
        return false;
    }

    public void showDialogWithType(UpdateApp updateApp, boolean isAutoInvoked) {
        try {
            // Only manual opens are reported as a click on the update entrance.
            if (isAutoInvoked){
                DBTLogger.LogI(TAG,"checkToShowDialog");
            }else{
                DBTLogger.LogI(TAG,"showClickDialog");
                UpdateStatisticUtil.reportClickUpdateEntrance();
            }
            //安装包已下载则展示安装弹窗，否则展示升级弹窗
            if (UpdateCommonUtils.appIsDownloaded(updateApp)) {
                showInstallDialog(updateApp, isAutoInvoked);
            } else {
                showDialog(updateApp, isAutoInvoked);
            }
        }catch (UndeclaredThrowableException e){
            e.printStackTrace();
        }

    }

    public void dismissDialog() {
        if (null != mUpdateDialog) {
            // Cancels only the most recently created dialog; an earlier one that was replaced in
            // mUpdateDialog is not reached.
            mUpdateDialog.cancel();
            DBTLogger.LogI(TAG," mUpdateDialog dismiss ");
        } else {
            DBTLogger.LogI(TAG,"mUpdateDialog is null ");
        }
    }

    public boolean isDialogShowing(){
        // Both show paths set this true after showAlert and false when their recheck fails.
        return UpdateBaseDialog.isShow;
    }

    public void setActivityStatus(int status) {
        // The owner must call this from lifecycle callbacks: a pause status blocks automatic
        // dialogs in the gate, and any non-resume status blocks showing inside the runnable.
        mStatus = status;
    }

}

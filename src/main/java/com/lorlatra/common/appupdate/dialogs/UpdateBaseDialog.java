/*
 * Base for update prompts. It keeps the parsed update data and lets back press and outside touch
 * close the dialog only when the update is not forced. The main action goes through installApp,
 * which installs an already downloaded package or starts a download after a network check. A
 * static isShow flag is cleared on every close path.
 */
package com.lorlatra.common.appupdate.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.managers.UpdateModel;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.lorlatra.common.appupdate.utils.UpdateStatisticUtil;
import com.weltaria.common.utils.ToastUtils;

public abstract class UpdateBaseDialog extends BaseAlert implements View.OnClickListener {
    /**
     * Static, so one value is shared by all update dialogs; cleared by dismiss, cancel and
     * viewDismiss.
     */
    public static boolean isShow;
    /**
     * Hides BaseAlert's field of the same name; this one is still null while the base constructor
     * runs.
     */
    protected UpdateAppBean mUpdateApp;
    private Bundle mThemeBundle;

    /**
     * 当前状态下是否是正在静默下载
     */
    protected boolean curStateIsDownload = false;

    public UpdateBaseDialog(Activity context, UpdateApp app) {
        super(context, app);
        // Must be set before notifyAlertStateChange, because the cancel hooks read this field.
        // During the base constructor it was null, so the dialog started out not cancelable.
        mUpdateApp = (UpdateAppBean) app;
        // Runs after the base constructor built the views, so subclasses can fill them here.
        initData();
        notifyAlertStateChange();
        // itemClick always returns false, so bindingClickWithView never closes this dialog;
        // viewDismiss only clears isShow.
        setOnItemClick(new ItemClickListener() {
            @Override
            public boolean itemClick(int clickId, int itemPosition) {
                return false;
            }

            @Override
            public void viewDismiss() {
                isShow = false;
            }
        });
    }

    public UpdateBaseDialog setThemeBundle(Bundle themeBundle) {
        this.mThemeBundle = themeBundle;
        initTheme(themeBundle);
        return this;
    }

    protected void initTheme(Bundle bundle) {
        //如果要更改主题请重写此方法
    }

    protected abstract void initData();

    @Override
    protected void onCreatingContentView(View rootView) {
        super.onCreatingContentView(rootView);
        initView(rootView);
    }

    private boolean isNotForceUpdate() {
        // A null app counts as forced, which keeps the dialog open against back press and outside
        // touch.
        return mUpdateApp != null && mUpdateApp.isConstraint() != UPConstant.FORCE_UPDATE;
    }

    @Override
    protected boolean allowBackPress() {
        return isNotForceUpdate();
    }

    @Override
    protected boolean clickBackgroundDismiss() {
        return isNotForceUpdate();
    }

    protected abstract void initView(View rootView);

    abstract void onForceDownloadClick();

    void bindClickWithViews(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    void installApp(boolean isInstallClick) {
        // With a downloaded package present it installs and reports; otherwise it needs a network
        // connection to start the download.
        if (UpdateCommonUtils.appIsDownloaded(mUpdateApp)) {
            UpdateCommonUtils.installApp(getContext(), UpdateCommonUtils.getAppFile(mUpdateApp));
            if (isInstallClick) {
                //安装点击
                UpdateStatisticUtil.reportClickInstall();
            }
            //非强更时本地已经存在安装包，则把对话框关闭
            if (mUpdateApp.isConstraint() != UPConstant.FORCE_UPDATE) {
                // A forced update keeps the dialog open after the installer starts.
                dismiss();
            }
        } else {
            // Without a connection it shows a toast and returns: no download, report or hook.
            if (!UpdateCommonUtils.isNetConnected(mContext.get())) {
                ToastUtils.getInstances().showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                return;
            }
            UpdateModel.getInstance().startDownload();
            //download点击
            if (isInstallClick) {
                UpdateStatisticUtil.reportClickDownload();
            }
            // Subclass hook, called after the download request and its report.
            onForceDownloadClick();
        }
    }

    @Override
    public void dismiss() {
        // Cleared before the dialog closes, so the flag is already false when the dismiss listener
        // runs.
        isShow = false;
        super.dismiss();

    }

    @Override
    public void cancel() {
        isShow = false;
        super.cancel();
    }
}

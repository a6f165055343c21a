/*
 * A dialog that offers an app update and then walks it through the offer, download and install
 * stages. getMainLayoutId picks one of two layouts from the alert style and sets isStyleDefault,
 * which initData and the content adapter later read. initView must run before initData, initTheme
 * or any click, because every later step writes to those views. Download events come back through
 * a callback registered on the UpdateModel singleton and switch the views on the UI thread. Both
 * buttons go through onClick, which branches on the shared curStateIsDownload flag and on the
 * mFunction value read from the theme bundle.
 */
package com.lorlatra.common.appupdate.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.listener.IUpdateDownloadCallback;
import com.lorlatra.common.appupdate.managers.UpdateModel;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.lorlatra.common.appupdate.utils.UpdateStatisticUtil;
import com.lorlatra.common.appupdate.view.UpdateContentAdapter;
import com.lorlatra.common.appupdate.view.UpdateProgressBar;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.ToastUtils;
import com.weltaria.game.MainGameAct;

import java.io.File;

/**
 * Description:默认新版本升级弹框的风格
 */
public class UpdateNormalDlg extends UpdateBaseDialog {

    private static final String TAG = "DBTAppUpdate";

    private TextView mTitleTextView;
    private TextView mTipsTextView;
    private RecyclerView mContentRv;
    private TextView mSizeT;
    private TextView mVersionT;
    private TextView mTimeT;
    private Button mUpdateOkButton;
    private Button mCancelButton;
    private CheckBox mWifiStateCb;

    private UpdateProgressBar mProgressPb;
    private TextView mUpdateTitleTv;
    private TextView mUpdateFinishTv;
    private TextView mJournalTv;

    /**
     * Read from the theme bundle: 1 rewrites the texts as an install prompt, and any value other
     * than 0 sends the left button to handleInstallLeftClick.
     */
    private int mFunction;

    /**
     * Time in milliseconds of the last press seen by isFastClick; both buttons share it.
     */
    private long lastClickTime;

    private ImageView mWifiStateIv;

    /**
     * Static, so one value is shared by every instance: set when the user stops a download, then
     * read and cleared by onDownloadError to choose the cancel toast over the failure toast.
     */
    public static boolean isStopByUser;

    /**
     * False only for alert style one; subclasses set it in their own getMainLayoutId.
     */
    protected boolean isStyleDefault = true;

    public UpdateNormalDlg(Activity context, UpdateApp updateApp){
        super(context, updateApp);
    }

    @Override
    protected int getMainLayoutId(UpdateApp updateApp) {
        // Reset first so a non-style-one result always leaves the flag true; a null argument
        // passes the cast and takes the default layout.
        isStyleDefault = true;
        UpdateAppBean app = (UpdateAppBean) updateApp;
        if (null == app || null == app.getInfo()){
            DBTLogger.LogE(TAG, "mUpdateApp == null && mUpdateApp.getInfo()==null");
            return R.layout.dbt_update_normal_style_default;
        }
        if (UPConstant.ALERT_STYLE_ONE == app.getInfo().getAlert_style()) {
            //风格样式1，新版本升级弹框的风格样式1
            isStyleDefault = false;
            return R.layout.dbt_update_normal_style_one;
        } else {
            //风格样式0，新版本升级弹框的默认风格样式
            return R.layout.dbt_update_normal_style_default;
        }
    }

    /**
     * The Wi-Fi checkbox starts checked, so the Wi-Fi download opt-in is on unless the user clears
     * it. mWifiStateIv is null-checked everywhere because findViewById returns null when the
     * inflated layout lacks that id.
     */
    @Override
    protected void initView(View view) {
        mJournalTv = view.findViewById(R.id.tv_update_journal);
        mContentRv = view.findViewById(R.id.tv_update_dialog_rv);
        mTitleTextView = view.findViewById(R.id.tv_update_dialog_title);
        mTipsTextView = view.findViewById(R.id.tv_force_update_tips);
        mVersionT = view.findViewById(R.id.tv_version_name);
        mSizeT = view.findViewById(R.id.tv_package_size);
        mTimeT = view.findViewById(R.id.tv_package_update_time);
        mUpdateOkButton = view.findViewById(R.id.bt_right);
        mCancelButton = view.findViewById(R.id.bt_left);
        mProgressPb = view.findViewById(R.id.npb_update_progress);
        mUpdateTitleTv = view.findViewById(R.id.tv_update_progress_title);
        mUpdateFinishTv = view.findViewById(R.id.tv_update_finish);
        mWifiStateCb = view.findViewById(R.id.cb_is_wifi_download);
        mWifiStateIv = view.findViewById(R.id.iv_is_wifi_download);
        mWifiStateCb.setChecked(true);
        if (null != mWifiStateIv) {
            mWifiStateIv.setSelected(true);
        }
    }

    @Override
    protected void initData() {
        // Without the info part getMainLayoutId falls back to the default layout, and nothing is
        // filled in.
        if (null == mUpdateApp || null == mUpdateApp.getInfo()){
            return;
        }
            String updateTitle = mUpdateApp.getInfo().getApp_update_title();
            String updateInfo = mUpdateApp.getInfo().getApp_update_info();

            String packageTime = mContext.get().getString(R.string.package_update_time) + mUpdateApp.getInfo().getApp_update_time();
            // Example: version 1.2.0 gives "V1.2.0", which becomes "(V1.2.0)" under the condition
            // below, and the size prefix switches to package_size_two.
            String newVersionStr = "V" + mUpdateApp.getInfo().getApp_version();
            String packageSize = mContext.get().getString(R.string.package_size) + mUpdateApp.getInfo().getFile_size();
            // Applies only to picture alerts in style one whose package is not downloaded yet.
            if ((mUpdateApp.getAlertType() != UPConstant.ALERT_TYPE_NO_PIC) && (!isStyleDefault) && (!UpdateCommonUtils.appIsDownloaded(mUpdateApp))) {
                packageSize = mContext.get().getString(R.string.package_size_two) + mUpdateApp.getInfo().getFile_size();
                newVersionStr = "(" + newVersionStr + ")";
            }
            mVersionT.setText(newVersionStr);
            mSizeT.setText(packageSize);
            mTimeT.setText(packageTime);

            UpdateContentAdapter contentAdapter = new UpdateContentAdapter(updateInfo, isStyleDefault);
            mContentRv.setLayoutManager(new LinearLayoutManager(mContext.get()));
            mContentRv.setAdapter(contentAdapter);
            // An empty or missing server title falls back to a fixed default question.
            mTitleTextView.setText(TextUtils.isEmpty(updateTitle) ? "是否升级到新版本？" : updateTitle);
            // Forced update: the tips line shows, the left button exits the game and is tinted
            // red.
            if (UPConstant.FORCE_UPDATE == mUpdateApp.isConstraint()) {
                mTipsTextView.setVisibility(View.VISIBLE);
                mCancelButton.setText(R.string.exit_game);
                checkToSwitchRedBlueBtn(true);
            } else {
                // The ignore button is only made visible here; otherwise it keeps the layout's own
                // visibility.
                if (mUpdateApp.isShowIgnoreVersion()) {
                    mCancelButton.setVisibility(View.VISIBLE);
                }
                mTipsTextView.setVisibility(View.GONE);
                // Store updates download in the store, so the Wi-Fi opt-in is shown only for
                // self-hosted downloads.
                if (UPConstant.UPDATE_FROM_STORE == mUpdateApp.getUpdateStore()) {
                    mCancelButton.setText(R.string.refuse_update);
                } else {
                    mWifiStateCb.setVisibility(View.VISIBLE);
                    if (null != mWifiStateIv) {
                        mWifiStateIv.setVisibility(View.VISIBLE);
                    }
                }
            }
            bindListener();
            // A dialog shown while the download service is already running opens straight in the
            // downloading view.
            curStateIsDownload = UpdateCommonUtils.checkDownloadServiceIsRunning(mContext.get());
            if (curStateIsDownload) {
                switchToDownloadState();
            }
    }

    /**
     * The image and checkbox stay in step: the checkbox listener mirrors its state onto the image,
     * and tapping the image flips the checkbox, which then updates the image through that
     * listener.
     */
    private void bindListener() {
        mWifiStateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mWifiStateIv) {
                    mWifiStateIv.setSelected(isChecked);
                }
            }
        });

        if (null != mWifiStateIv) {
            mWifiStateIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWifiStateCb.setChecked(!mWifiStateIv.isSelected());
                }
            });
        }

        bindClickWithViews(mUpdateOkButton, mCancelButton);
        UpdateModel.getInstance().setDownloadCallbackByDialog(new IUpdateDownloadCallback() {

            @Override
            public void onDownloadStart() {
                // Download events are posted to the UI thread before any view changes.
                mContext.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchToDownloadState();
                    }
                });

            }

            @Override
            public void onDownloadError(final String msg) {
                DBTLogger.LogE(TAG, msg);
                mContext.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A user stop sets isStopByUser, so that error shows the cancel text once
                        // and the flag is cleared for the next failure.
                        String errMsg = "新版本下载失败，请重试~";
                        if (isStopByUser) {
                            errMsg = "下载已取消~";
                            isStopByUser = false;
                        }
                        ToastUtils.getInstances().showToast(errMsg);
                        cancelCurDownload();
                    }
                });
            }

            @Override
            public void onSetDownloadMax(long max) {

            }

            @Override
            public void onDownloadProgress(float percent, long download) {
                curStateIsDownload = true;
                // The float percent is truncated, so 57.9 shows as 57.
                mProgressPb.setProgress((int) percent);
            }

            @Override
            public void onDownloadFinish(File file) {
                // Clearing the flag makes the next right-button press take the install path in
                // onClick instead of continue or wait.
                curStateIsDownload = false;
                mContext.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置成安装，点击之后进行安装
                        mUpdateFinishTv.setVisibility(View.VISIBLE);
                        if (UPConstant.FORCE_UPDATE == mUpdateApp.isConstraint()) {
                            //强制升级退出游戏
                            mCancelButton.setText(R.string.exit_game);
                        } else {
                            //非强制升级，暂不安装
                            mCancelButton.setText(R.string.will_next_time);
                        }
                        mUpdateOkButton.setText(R.string.install_update);
                    }
                });

                mProgressPb.setProgress(100);
            }
        });
    }

    /**
     * Hides the changelog and Wi-Fi opt-in, shows the progress bar, and turns the left button into
     * a blue stop button; cancelCurDownload undoes each of these.
     */
    private void switchToDownloadState() {
        mUpdateTitleTv.setVisibility(View.VISIBLE);
        mProgressPb.setVisibility(View.VISIBLE);
        mContentRv.setVisibility(View.GONE);
        mJournalTv.setVisibility(View.GONE);
        mWifiStateCb.setVisibility(View.GONE);
        mUpdateFinishTv.setVisibility(View.GONE);

        if (null != mWifiStateIv) {
            mWifiStateIv.setVisibility(View.GONE);
        }
        // Picture alerts in the default style also hide title and version; cancelCurDownload shows
        // both again.
        if (mUpdateApp.getAlertType() != UPConstant.ALERT_TYPE_NO_PIC && mUpdateApp.getInfo().getAlert_style() == UPConstant.ALERT_STYLE_DEFAULT ) {
            mTitleTextView.setVisibility(View.GONE);
            mVersionT.setVisibility(View.GONE);
        }
        // Non-forced: the right button reads continue game and dismisses while the download goes
        // on; forced: it reads downloading and only shows a toast.
        if (UPConstant.FORCE_UPDATE != mUpdateApp.isConstraint()) {
            mUpdateOkButton.setText(R.string.continue_game);
        } else {
            mUpdateOkButton.setText(R.string.downloading);
        }
        mCancelButton.setText(R.string.stop_updating);
        curStateIsDownload = true;
        checkToSwitchRedBlueBtn(false);
    }

    @Override
    protected void initTheme(Bundle bundle) {
        super.initTheme(bundle);
        // getInt returns 0 when the key is absent, which keeps the normal update mode.
        mFunction = bundle.getInt(UPConstant.FUNCTION_KEY);
        if (1 == mFunction) {
            redefiningContent();
        }
    }

    /**
     * 安装弹框时，需要重新设置弹框内容
     */
    private void redefiningContent() {
        // Turns the update offer into an install prompt; it writes to views, so initView must
        // already have run.
        if (null == mUpdateApp || null == mUpdateApp.getInfo()){
            return;
        }
        mWifiStateCb.setVisibility(View.GONE);
        if (null != mWifiStateIv) {
            mWifiStateIv.setVisibility(View.GONE);
        }
        if (UPConstant.ALERT_STYLE_DEFAULT == mUpdateApp.getInfo().getAlert_style()) {
            //风格样式0，新版本渠道安装弹框的默认风格样式
            mTitleTextView.setText(R.string.update_dialog_title_text_ready);
            // Both styles use the same button rules: the normal non-forced constraint offers not
            // remind today, any other value offers refuse.
            if (UPConstant.NON_FORCE_UPDATE_NORMAL == mUpdateApp.isConstraint()) {
                mCancelButton.setText(R.string.not_remind_today);
            } else {
                mCancelButton.setText(R.string.refuse_update);
            }
            mUpdateOkButton.setText(R.string.immediately_update);
        } else {
            //风格样式1，新版本渠道安装弹框的风格样式1
            mTitleTextView.setText(R.string.update_dialog_title_text_tow);
            mTipsTextView.setVisibility(View.VISIBLE);
            mTipsTextView.setText(R.string.package_ready);

            if (UPConstant.NON_FORCE_UPDATE_NORMAL == mUpdateApp.isConstraint()) {
                mCancelButton.setText(R.string.not_remind_today);
            } else {
                mCancelButton.setText(R.string.refuse_update);
            }
            mUpdateOkButton.setText(R.string.immediately_update);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_right) {
            // While downloading, the right button skips the fast-click check.
            if (curStateIsDownload) {
                if (UPConstant.FORCE_UPDATE == mUpdateApp.isConstraint()) {
                    ToastUtils.getInstances().showToast("新版本正在下载中~");
                    DBTLogger.LogD(TAG, "新版本正在下载中~");
                } else {
                    DBTLogger.LogD(TAG, "非强制更新时继续游戏");
                    dismiss();
                }
            } else {
                if (isFastClick()) {
                    return;
                }
                //商店更新
                if ((UPConstant.UPDATE_FROM_STORE == mUpdateApp.getUpdateStore()) && (!UpdateCommonUtils.appIsDownloaded(mUpdateApp))) {
                    goToMarketDownload();
                } else {
                    //自己下载更新
                    installApp(true);
                }
            }
        } else if (v.getId() == R.id.bt_left) {
            if (isFastClick()) {
                return;
            }
            // Reports the stop and sets isStopByUser before stopping, so an error callback caused
            // by the stop shows the cancel message.
            if (curStateIsDownload) {
                UpdateStatisticUtil.reportClickStopDownload();
                isStopByUser = true;
                cancelCurDownload();
            } else {
                // Mode 0 is the update offer; every other value is handled as the install prompt.
                if (mFunction == 0) {
                    handleUpdateLeftClick();
                } else {
                    handleInstallLeftClick();
                }
            }
        }
    }

    /**
     * Example: lastClickTime 1000 and current 1300 gives 300 < 400, so the press is ignored. The
     * time is stored even on rejected presses, so taps 300 ms apart keep being rejected; the first
     * press passes because lastClickTime starts at 0.
     */
    private boolean isFastClick() {
        long current = System.currentTimeMillis();
        boolean flag;
        if ((current - lastClickTime) < 400) {
            flag = true;
        } else {
            flag = false;
        }
        lastClickTime = current;
        return flag;
    }

    /**
     * Opens the store for this app's package and channel; a forced update keeps the dialog up so
     * the game cannot go on.
     */
    private void goToMarketDownload() {
        UpdateStatisticUtil.reportClickDownload();
        Activity activity = mContext.get();
        if (null != activity) {
            BaseActivityHelper.gotoMaket(activity, UserApp.getAppPkgName(UserApp.curApp()),  ChannelUtil.instance().getChannelFlag());
        }
        if (UPConstant.FORCE_UPDATE != mUpdateApp.isConstraint()) {
            dismiss();
        }
    }

    //取消下载任务
    private void cancelCurDownload() {
        DBTLogger.LogD(TAG, "取消下载....");
        // Stops the download, resets the progress to 0 and restores the offer view; forced updates
        // get the red exit button again.
        UpdateModel.getInstance().stopDownload();
        mUpdateTitleTv.setVisibility(View.GONE);
        mProgressPb.setVisibility(View.GONE);
        mProgressPb.setProgress(0);
        mContentRv.setVisibility(View.VISIBLE);
        mJournalTv.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mVersionT.setVisibility(View.VISIBLE);
        mUpdateFinishTv.setVisibility(View.GONE);
        if (UPConstant.FORCE_UPDATE != mUpdateApp.isConstraint()) {
            mWifiStateCb.setVisibility(View.VISIBLE);
            if (null != mWifiStateIv) {
                mWifiStateIv.setVisibility(View.VISIBLE);
            }
            //之后更新
            mCancelButton.setText(R.string.will_next_time);
            mUpdateOkButton.setText(R.string.download_update);
        } else {
            mUpdateOkButton.setText(R.string.immediately_update);
            mCancelButton.setText(R.string.exit_game);
            checkToSwitchRedBlueBtn(true);
        }
        curStateIsDownload = false;
    }

    /**
     * true tints the left button red, false blue; style one keeps the colours from its own layout.
     */
    private void checkToSwitchRedBlueBtn(boolean condition) {
        //风格样式1不切换红蓝色按钮
        if (UPConstant.ALERT_STYLE_ONE == mUpdateApp.getInfo().getAlert_style()) {
            return;
        }
        if (condition) {
            mCancelButton.setBackgroundResource(R.drawable.dbt_update_app_update_bt_red);
            mCancelButton.setTextColor(mContext.get().getResources().getColor(R.color.dbt_update_app_update_bt_color_red));
        } else {
            mCancelButton.setBackgroundResource(R.drawable.dbt_update_app_update_bt_blue);
            mCancelButton.setTextColor(mContext.get().getResources().getColor(R.color.dbt_update_app_update_bt_color_blue));
        }
    }

    /**
     * 处理更新弹框左按钮点击事件
     */
    private void handleUpdateLeftClick() {
        // Forced update exits the game; the cast requires the host activity to be a MainGameAct.
        if (null == mContext || null == mContext.get()){
            return;
        }
        //退出游戏
        if (UPConstant.FORCE_UPDATE == mUpdateApp.isConstraint()) {
            UpdateStatisticUtil.reportClickExitGame();
            ((MainGameAct) mContext.get()).finishAct();
            dismiss();
        } else {
            // A downloaded package or a store update needs no Wi-Fi choice, so the click just
            // counts as giving up.
            if (UpdateCommonUtils.appIsDownloaded(mUpdateApp) || (UPConstant.UPDATE_FROM_STORE == mUpdateApp.getUpdateStore())) {
                UpdateStatisticUtil.reportClickGiveUpUpdate();
                dismiss();
                return;
            }
            // With the opt-in checked, an active Wi-Fi link starts a download at once without
            // showing the dialog, and the preference is saved either way for later Wi-Fi
            // downloads.
            if (mWifiStateCb.isChecked()) {
                Activity activity = mContext.get();
                boolean isWifi = UpdateCommonUtils.isWifi(activity);
                DBTLogger.LogD(TAG, "state is WIFI:" + isWifi);
                if (isWifi) {
                    //先执行一次下载，但是默认不显示dialog
                    installApp(false);
                }
                UpdateSpUtil.saveIsWhenWifiToDownload(activity, true);
                UpdateStatisticUtil.reportClickWifiAutoDownload();
            } else {
                UpdateStatisticUtil.reportClickGiveUpUpdate();
            }
            dismiss();
        }
    }

    /**
     * 处理安装弹框左按钮事件
     */
    private void handleInstallLeftClick() {
        // The normal non-forced constraint suppresses the prompt for today; other constraints
        // count as giving up and may open a confirmation dialog.
        if (UPConstant.NON_FORCE_UPDATE_NORMAL == mUpdateApp.isConstraint()) {
            //当前不需要显示
            Activity activity = mContext.get();
            if (null != activity) {
                UpdateSpUtil.saveTodayIsNotNeedShow(activity);
                UpdateStatisticUtil.reportClickNotRemindToday();
            }
        } else {
            UpdateStatisticUtil.reportClickGiveUpUpdate();
            // The confirmation dialog is skipped when today's prompt has already been suppressed.
            if (!UpdateSpUtil.todayIsNotNeedShow(getContext())) {
                showSecondDialog();
            }
        }
        dismiss();
    }

    /**
     * 显示 再次确认的弹框
     */
    private void showSecondDialog() {
        // The confirmation dialog gets the same update data through its theme bundle.
        Bundle bd = new Bundle();
        bd.putSerializable(UPConstant.INTENT_KEY, mUpdateApp);
        Activity activity = mContext.get();
        if (null != activity) {
            UpdateDoubleCheckDlg dialog = new UpdateDoubleCheckDlg(activity, mUpdateApp);
            dialog.setThemeBundle(bd).showAlert();
        }
    }

    @Override
    void onForceDownloadClick() {
        switchToDownloadState();
    }
}

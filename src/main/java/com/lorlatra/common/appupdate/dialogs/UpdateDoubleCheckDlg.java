/*
 * Shows a confirm dialog with a title, a text and two buttons. Its layout and strings depend on
 * the alert style and the force flag in the update data. The right button runs installApp. The
 * left button saves a skip-for-today and closes, or, for a forced update, finishes the host
 * activity and closes. initView runs inside the base constructor while the view is built, so the
 * view fields are set before initData gives them text.
 */
package com.lorlatra.common.appupdate.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.lorlatra.common.appupdate.utils.UpdateStatisticUtil;
import com.weltaria.game.MainGameAct;

public class UpdateDoubleCheckDlg extends UpdateBaseDialog {

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button mUpdateOkButton;
    private Button mCancelButton;
    private int mFunction;


    public UpdateDoubleCheckDlg(Activity context, UpdateApp app) {
        super(context, app);
    }


    @Override
    protected void initView(View rootView) {
        // Called during the BaseAlert constructor; these assignments survive because the fields
        // have no initializers that would run afterwards.
        mContentTextView = (TextView) rootView.findViewById(R.id.tv_update_dialog_content_brief);
        mTitleTextView = (TextView) rootView.findViewById(R.id.tv_update_dialog_title);
        mUpdateOkButton = (Button) rootView.findViewById(R.id.bt_right);
        mCancelButton = (Button) rootView.findViewById(R.id.bt_left);
    }

    @Override
    protected void initData() {
        if (mUpdateApp != null && mUpdateApp.getInfo() != null) {
            int alertStyle = mUpdateApp.getInfo().getAlert_style();
            // The text choice reads the force flag from control, while onClick reads isConstraint;
            // both are compared with FORCE_UPDATE, which is 0.
            int forceUpdate = mUpdateApp.getControl().isForce_update();

            // Example: style 0 with flag 0 gives the old title, brief 02 and a red exit button.
            // Any style other than 0 takes the else branch; style 2 therefore gets the default
            // layout with these texts.
            if (alertStyle == UPConstant.ALERT_STYLE_DEFAULT) {//默认更新样式
                if (forceUpdate == UPConstant.FORCE_UPDATE) {//强更
                    mTitleTextView.setText(R.string.update_dialog_title_text_old);
                    mContentTextView.setText(R.string.update_dialog_content_brief_02);
                    mCancelButton.setBackgroundResource(R.drawable.dbt_update_app_update_bt_red);
                    mCancelButton.setText(R.string.exit_game);
                    mCancelButton.setTextColor(mContext.get().getResources().getColor(R.color.dbt_update_app_update_bt_color_red));
                    mUpdateOkButton.setText(R.string.install_update);
                } else {//非强更
                    mTitleTextView.setText(R.string.update_dialog_title_text_force);
                    mContentTextView.setText(R.string.update_dialog_content_brief_01);
                    mCancelButton.setText(R.string.not_remind_today);
                    mUpdateOkButton.setText(R.string.install_update);
                }
            } else {//1样式
                if (forceUpdate == UPConstant.FORCE_UPDATE) {//强更
                    mTitleTextView.setText(R.string.update_dialog_title_text_force);
                    mContentTextView.setText(R.string.update_dialog_content_brief_02);
                    mCancelButton.setText(R.string.exit_game);
                    mUpdateOkButton.setText(R.string.install_update);
                } else {//非强更
                    mTitleTextView.setText(R.string.update_dialog_title_text_force);
                    mContentTextView.setText(R.string.update_dialog_content_brief_01);
                    mCancelButton.setText(R.string.not_remind_today);
                    mUpdateOkButton.setText(R.string.install_update);
                }
            }
        }
        // Runs even when the data is missing, so the buttons then keep the layout's own text.
        bindClickWithViews(mUpdateOkButton, mCancelButton);
    }

    @Override
    protected void initTheme(Bundle bundle) {
        super.initTheme(bundle);
    }

    @Override
    void onForceDownloadClick() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_right) {
            // Passing true reports an install click or a download click, whichever path installApp
            // takes.
            installApp(true);
        } else if (id == R.id.bt_left) {
            // If the activity has been collected, the left button does nothing.
            Activity activity = mContext.get();
            if (activity == null)
                return;
            int constraint = mUpdateApp.isConstraint();
            // Modes 1 and 2 save a skip for today, report it and close. Mode 0 finishes the game
            // and closes. Any other value leaves the dialog open.
            if (constraint == UPConstant.NON_FORCE_UPDATE_NORMAL || constraint == UPConstant.NON_FORCE_UPDATE_SPECIAL) {//非强更逻辑
                UpdateSpUtil.saveTodayIsNotNeedShow(activity);
                UpdateStatisticUtil.reportClickNotRemindToday();
                dismiss();
            } else if (constraint == UPConstant.FORCE_UPDATE) {//强更逻辑
                //退出app
                ((MainGameAct) activity).finishAct();
                UpdateStatisticUtil.reportClickExitGame();//退出游戏点击
                dismiss();
            }
        }
    }

    @Override
    protected int getMainLayoutId(UpdateApp app) {
        UpdateAppBean myUpdateApp = (UpdateAppBean) app;
        if (myUpdateApp == null || myUpdateApp.getInfo() == null)
            return R.layout.dbt_update_double_check_style_default;
        int alertStyle = myUpdateApp.getInfo().getAlert_style();
        if (UPConstant.ALERT_STYLE_ONE == alertStyle)//1样式
            return R.layout.dbt_update_double_check_style_one;
        else
            return R.layout.dbt_update_double_check_style_default;
    }
}

/*
 * Forwards each host lifecycle and update call to the UpdateModel singleton, mapping resume and
 * pause to status constants. onActivityCreate must come first because it builds the model's
 * managers. After onActivityDestroy clears the singleton, later calls reach a fresh, uninitialized
 * model.
 */
package com.lorlatra.common.appupdate.managers;

import android.app.Activity;
import android.support.annotation.Keep;

import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.listener.IUpdateHelperListener;

/**
 * Keeps the class from being removed or renamed by code shrinking.
 */
@Keep
public class UpdateHelper implements IUpdateHelperListener{

    @Override
    public void onActivityCreate(Activity activity) {
        UpdateModel.getInstance().init(activity);
    }

    @Override
    public void onActivityResume() {
        UpdateModel.getInstance().setActivityStatus(UPConstant.ACT_STATUS_RESUME);
    }

    @Override
    public void onActivityPause() {
        UpdateModel.getInstance().setActivityStatus(UPConstant.ACT_STATUS_PAUSE);
    }

    @Override
    public void onActivityDestroy() {
        UpdateModel.getInstance().onDestroy();
    }

    @Override
    public void checkUpdate() {
        UpdateModel.getInstance().startCheckUpdate();
    }

    @Override
    public void showUpdateDialog() {
        UpdateModel.getInstance().showUpdateDialog();
    }

    @Override
    public void showClickDialog() {
        UpdateModel.getInstance().showClickDialog();
    }

    @Override
    public boolean checkShowUpdateEntrance() {
        return UpdateModel.getInstance().checkShowUpdateEntrance();
    }
}

/*
 * Contract for an update helper: starting update checks, deciding whether to show an update
 * entrance, showing update dialogs, and receiving the host activity's lifecycle calls.
 */
package com.lorlatra.common.appupdate.listener;

import android.app.Activity;

/**
 * 初始化接口
 */
public interface IUpdateHelperListener {
    void checkUpdate();
    /**检测是否展示更新入口**/
    boolean checkShowUpdateEntrance();
    /**点击更新入口展示更新弹窗**/
    void showClickDialog();
    /**展示更新弹窗**/
    void showUpdateDialog();
    /**onActivityCreate时调用**/
    void onActivityCreate(Activity activity);
    void onActivityResume();
    void onActivityPause();
    void onActivityDestroy();
}

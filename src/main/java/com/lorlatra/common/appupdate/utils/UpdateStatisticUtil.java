/*
 * Sends analytics events for the update flow through StatisticUtils, all under one event id, after
 * logging the method name. Each call builds its own map whose "type" entry names the event. Click
 * events share the type "click_type" and carry the specific action in a second "click_type" entry.
 * The reporters take no arguments and keep no state.
 */
package com.lorlatra.common.appupdate.utils;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.StatisticUtils;

import java.util.HashMap;

public class UpdateStatisticUtil {

    /**
     * All reports share this id and are told apart only by the map's "type" value, so changing it
     * splits the reported data.
     */
    private static final String EVENT_ID = "dbt_app_update";

    // 显示升级弹窗
    public static void reportDialogShow() {
        // The log tag is the same one UpdateSpUtil uses, so update logs can be filtered together.
        DBTLogger.LogI("DBTAppUpdate","reportDialogShow");
        // Each call builds a new map, so no two events share a mutable map.
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","update_dialog_show");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    //安装应用弹框show
    public static void reportInstallDialogShow() {
        DBTLogger.LogI("DBTAppUpdate","reportInstallDialogShow");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","install_dialog_show");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    //wifi下载成功
    public static void reportWifiDownloadSuccess() {
        DBTLogger.LogI("DBTAppUpdate","reportWifiDownloadSuccess");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","wifi_download");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    //普通方式下载成功
    public static void reportNormalDownloadSuccess() {
        DBTLogger.LogI("DBTAppUpdate","reportNormalDownloadSuccess");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","normal_download");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    //安装包安装成功
    public static void reportInstallPackageSuccess() {
        // Called from UpdateSpUtil after it sees a version change with the install flag set, just
        // before that flag is cleared.
        DBTLogger.LogI("DBTAppUpdate","reportInstallPackageSuccess");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","install_package_success");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 点击wifi下自动下载
    public static void reportClickWifiAutoDownload() {
        DBTLogger.LogI("DBTAppUpdate","reportClickWifiAutoDownload");
        HashMap<String,Object> map = new HashMap<>();
        // A click is marked by this constant under "type"; the action itself goes under the
        // "click_type" key, and both entries are needed to separate clicks from the non-click
        // events.
        map.put("type","click_type");
        map.put("click_type","click_wifi_auto_download");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 首页点击入口更新
    public static void reportClickUpdateEntrance() {
        DBTLogger.LogI("DBTAppUpdate","reportClickUpdateEntrance");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_update_entrance");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 弹窗点击下载
    public static void reportClickDownload() {
        DBTLogger.LogI("DBTAppUpdate","reportClickDownload");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_download");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 弹窗点击结束下载
    public static void reportClickStopDownload() {
        DBTLogger.LogI("DBTAppUpdate","reportClickStopDownload");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_stop_download");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 弹窗点击今日不再提醒
    public static void reportClickNotRemindToday() {
        DBTLogger.LogI("DBTAppUpdate","reportClickNotRemindToday");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_not_remind_down");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 弹窗点击放弃更新
    public static void reportClickGiveUpUpdate() {
        DBTLogger.LogI("DBTAppUpdate","reportClickGiveUpUpdate");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_give_up_update");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 弹窗点击退出游戏
    public static void reportClickExitGame() {
        DBTLogger.LogI("DBTAppUpdate","reportClickExitGame");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_exit_game");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

    // 点击安装
    public static void reportClickInstall() {
        DBTLogger.LogI("DBTAppUpdate","reportClickInstall");
        HashMap<String,Object> map = new HashMap<>();
        map.put("type","click_type");
        map.put("click_type","click_install");
        StatisticUtils.onNewEvent(EVENT_ID,map);
    }

}

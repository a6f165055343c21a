/*
 * Shared constants for the app-update module: a log tag, a default strategy endpoint, intent keys,
 * and the integer codes that server update data is compared against for source, download mode,
 * alert style, force mode, animation and activity state.
 */
package com.lorlatra.common.appupdate.data;

/**
 * 用于网络请求更新app的相关数据类
 *
 */
public class UPConstant {

    public final static String TAG = "DBTAppUpdate";
    public final static String DEFAULT_DOWNLOAD_URL = "https://remotecfg.example:8445/DbtRemoteConfig/appUpgrade/getStrategyInfo";
    public static String FUNCTION_KEY = "update_dialog_function";
    public static String INTENT_KEY = "update_dialog_values";
    public static final int UPDATE_FROM_STORE = 1;//商店更新
    public static final int DOWNLOAD_UN_SILENT = 0;//不静默下载

    //下载方式
    public static final int AlertType_Wifi = 1;

    //更新弹窗类型
    public static final int ALERT_STYLE_DEFAULT = 0;//默认样式
    public static final int ALERT_STYLE_ONE = 1;//1样式

    //是否强制更新
    public static final int FORCE_UPDATE = 0;//强更
    /**
     * Force mode is 0; the dialogs treat any value other than 0 as not forced, so back press and
     * outside touch can close them.
     */
    public static final int NON_FORCE_UPDATE_NORMAL = 1;//非强更模式1
    public static final int NON_FORCE_UPDATE_SPECIAL = 2;//非强更模式2

    //弹窗动画
    public static final int ALERT_TYPE_NO_PIC = 1;

    public static final int ACT_STATUS_RESUME = 0;
    public static final int ACT_STATUS_PAUSE = 1;
}

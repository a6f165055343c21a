package com.lorlatra.common.appupdate.data;

import com.lorlatra.common.appupdate.listener.HttpManager;

import java.io.Serializable;

/**
 * One update strategy as the update code reads it; UpdateAppBean fills it from the server's
 * answer. The target path is stored with it, the HTTP manager is not (transient).
 */
public abstract class UpdateApp implements Serializable {

    private String targetPath;
    private transient HttpManager httpManager;

    /** The answer holds a strategy for a new version. */
    public abstract boolean isUpdate();

    public abstract String getStrategyID();

    public abstract String getNewVersion();

    /** 0: forced update, 1 and 2: not forced (UPConstant). */
    public abstract int isConstraint();

    /** Off-Wi-Fi attempts before the dialog shows; 0: no silent download. */
    public abstract int getIsSilentDownload();

    /** 1: the update goes through the store (UPConstant.UPDATE_FROM_STORE). */
    public abstract int getUpdateStore();

    /** 1: the plain dialog (UPConstant.ALERT_TYPE_NO_PIC), else the one with a banner. */
    public abstract int getAlertType();

    /** The package is downloaded on Wi-Fi only (UPConstant.AlertType_Wifi). */
    public abstract boolean isOnlyWifi();

    /** Automatic dialogs a day; 0 or less: no limit. */
    public abstract int getShowCountLimit();

    /** Minutes between automatic dialogs; 0 or less: no limit. */
    public abstract int getShowFrequencyLimit();

    /** 1: the game shows an update entrance. */
    public abstract int isResident();

    public abstract boolean isShowIgnoreVersion();

    public abstract String getApkFileUrl();

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }
}

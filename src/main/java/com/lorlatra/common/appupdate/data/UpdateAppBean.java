/*
 * Gives the update code its strategy from the parsed server answer: Gson fills the private fields
 * by their JSON names, and the overrides read the "info" and "control" parts. isUpdate tells
 * whether all three parts arrived. Only getStrategyID and getNewVersion tolerate a missing part,
 * so the other getters are for a bean that passed isUpdate.
 */
package com.lorlatra.common.appupdate.data;

import java.io.Serializable;

/**
 * The "data" object of the strategy server's answer, read by Gson:
 * {"strategyId", "info": {...}, "control": {...}}.
 */
public class UpdateAppBean extends UpdateApp {

    /**
     * These names must match the JSON keys exactly, because Gson maps unannotated fields by their
     * names.
     */
    private String strategyId;
    private Info info;
    private Control control;

    public Info getInfo() {
        return info;
    }

    public Control getControl() {
        return control;
    }

    @Override
    public boolean isUpdate() {
        // A missing key leaves its field null, so an answer that lacks any of the three parts
        // counts as no update.
        return strategyId != null && info != null && control != null;
    }

    @Override
    public String getStrategyID() {
        return strategyId;
    }

    @Override
    public String getNewVersion() {
        return info == null ? null : info.app_version;
    }

    @Override
    public int isConstraint() {
        // Passed on as read: the example strategy's force_update of 1 gives 1, which UpdateApp
        // documents as not forced.
        return control.force_update;
    }

    @Override
    public int getIsSilentDownload() {
        return control.silent_download;
    }

    @Override
    public int getUpdateStore() {
        return control.update_store;
    }

    @Override
    public int getAlertType() {
        return info.alert_type;
    }

    @Override
    public boolean isOnlyWifi() {
        // True only when download_type equals the Wi-Fi constant.
        return control.download_type == UPConstant.AlertType_Wifi;
    }

    @Override
    public int getShowCountLimit() {
        return control.show_count;
    }

    @Override
    public int getShowFrequencyLimit() {
        return control.show_frequency;
    }

    @Override
    public int isResident() {
        return control.resident;
    }

    @Override
    public boolean isShowIgnoreVersion() {
        // Only the value 1 shows the ignore option; 0, 2 or a missing key (read as 0) hide it.
        return control.show_ignore == 1;
    }

    @Override
    public String getApkFileUrl() {
        return info.app_download_url;
    }

    /** What the dialogs show, and where the package is. */
    public static class Info implements Serializable {
        private int alert_style;
        private int alert_type;
        private String app_update_title;
        private String app_update_info;
        private String app_update_time;
        private String app_version;
        private String file_size;
        private String app_update_bg_url;
        private String app_download_url;

        public int getAlert_style() {
            return alert_style;
        }

        public String getApp_update_title() {
            return app_update_title;
        }

        public String getApp_update_info() {
            return app_update_info;
        }

        public String getApp_update_time() {
            return app_update_time;
        }

        public String getApp_version() {
            return app_version;
        }

        public String getFile_size() {
            return file_size;
        }

        public String getApp_update_bg_url() {
            return app_update_bg_url;
        }
    }

    /** How the update is pushed. */
    public static class Control implements Serializable {
        /**
         * Absent keys stay 0 after parsing, so a missing show_count or show_frequency reads as no
         * limit under UpdateApp's rules.
         */
        private int force_update;
        private int silent_download;
        private int update_store;
        private int download_type;
        private int show_count;
        private int show_frequency;
        private int resident;
        private int show_ignore;

        public int isForce_update() {
            return force_update;
        }

        public int isSilent_download() {
            return silent_download;
        }
    }
}

/*
 * Holds thirteen string fields of app and device info, each with a plain getter and setter that
 * store and return values without any check. Every field starts as "", so a getter returns null
 * only after its setter was given null. @Keep keeps the class and its members through code
 * shrinking, so their names stay as written for any code that reads them by name.
 */
package com.weltaria.common.login;

import android.support.annotation.Keep;

/** The app's and device's info that the game hands to the login and that queryUserId sends. */
@Keep
public class AppInfoBean {
    /**
     * Starts as "" rather than null, like every field below, so callers can read a bean nobody
     * filled without a null check.
     */
    private String dbtId = "";
    private String pkg = "";
    private String fstInstVer = "";
    private String appVer = "";
    private String chnl = "";
    private String oriChnl = "";
    private String adrId = "";
    private String deviceId = "";
    /**
     * Stored as given, with no check of its form; CommonUtil.checkIMEI is where a 15-digit Luhn
     * check exists.
     */
    private String imei = "";
    private String osVer = "";
    private String brand = "";
    private String deviceModel = "";
    private String lang = "";

    public String getDbtId() {
        return dbtId;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getFstInstVer() {
        return fstInstVer;
    }

    public void setFstInstVer(String fstInstVer) {
        this.fstInstVer = fstInstVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getChnl() {
        return chnl;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public String getOriChnl() {
        return oriChnl;
    }

    public void setOriChnl(String oriChnl) {
        this.oriChnl = oriChnl;
    }

    public String getAdrId() {
        return adrId;
    }

    public void setAdrId(String adrId) {
        this.adrId = adrId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public String toString() {
        // Prints only dbtId, pkg, appVer and chnl, so the device ids, IMEI, brand, model and
        // language never appear in a log line built from this.
        return "AppInfoBean{dbtId=" + dbtId + ", pkg=" + pkg + ", appVer=" + appVer + ", chnl=" + chnl + "}";
    }
}

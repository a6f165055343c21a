/*
 * Holds the queryUserId request body, which Gson turns into JSON. It has setters but no getters,
 * because Gson reads the fields by reflection. Each field name becomes a JSON key, so renaming a
 * field changes what the server receives, and @Keep stops shrinking from renaming them.
 */
package com.tallara.dbtlogin;

import android.support.annotation.Keep;

/** The body of the queryUserId request, sent as JSON: the channel's user and the app's and device's info. */
@Keep
public class QueryUserIdRequestBean {
    /**
     * This field and those down to unionId describe the user as the login channel gave them.
     */
    private String userId;
    /**
     * An int, so Gson sends 0 when it is not set, while String fields that are not set are null
     * and Gson leaves them out by default.
     */
    private int userType;
    private String openId;
    private String nickname;
    private String gender;
    private String email;
    private String province;
    private String city;
    private String country;
    private String image;
    private String unionId;
    /**
     * The fields from dbtId onwards describe the app install and the device rather than the
     * channel's user.
     */
    private String dbtId;
    private String pkg;
    private String fstInstVer;
    private String appVer;
    private String chnl;
    private String oriChnl;
    private String adrId;
    private String deviceId;
    private String imei;
    private String osType;
    private String osVer;
    private String brand;
    /**
     * Like userType, sent as 0 when not set.
     */
    private int devType;
    private String deviceModel;
    private String lang;

    /**
     * Setters return void, so they are called one by one rather than chained.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setFstInstVer(String fstInstVer) {
        this.fstInstVer = fstInstVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setOriChnl(String oriChnl) {
        this.oriChnl = oriChnl;
    }

    public void setAdrId(String adrId) {
        this.adrId = adrId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}

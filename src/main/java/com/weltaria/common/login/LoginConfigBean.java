package com.weltaria.common.login;

import android.support.annotation.Keep;

import java.util.HashMap;

/**
 * The game's login settings: appLoginType (one digit a button: 0 tourist, 2 channel SDK, 3 QQ,
 * 4 WeChat, 5 Line, 6 Facebook, 7 Google), the QQ and WeChat app ids and keys, and the other
 * channels' ids and keys by channel key ("alipay", "line", ...).
 */
@Keep
public class LoginConfigBean {
    private String appLoginType = "";
    private PlatformConfigBean qq;
    private PlatformConfigBean wx;
    private HashMap<String, PlatformConfigBean> platform;

    public String getAppLoginType() {
        return appLoginType;
    }

    public void setAppLoginType(String appLoginType) {
        this.appLoginType = appLoginType;
    }

    public PlatformConfigBean getQq() {
        return qq;
    }

    public void setQq(PlatformConfigBean qq) {
        this.qq = qq;
    }

    public PlatformConfigBean getWx() {
        return wx;
    }

    public void setWx(PlatformConfigBean wx) {
        this.wx = wx;
    }

    public HashMap<String, PlatformConfigBean> getPlatform() {
        return platform;
    }

    public void setPlatform(HashMap<String, PlatformConfigBean> platform) {
        this.platform = platform;
    }

    /** The id and key of the channel with this key. */
    public PlatformConfigBean getPlatform(String channel) {
        if ("qq".equals(channel)) {
            return qq;
        }
        if ("wx".equals(channel)) {
            return wx;
        }
        return platform == null ? null : platform.get(channel);
    }

    @Override
    public String toString() {
        return "LoginConfigBean{appLoginType=" + appLoginType + ", qq=" + qq + ", wx=" + wx + ", platform=" + platform + "}";
    }

    @Keep
    public static class PlatformConfigBean {
        private String id = "";
        private String key = "";

        public PlatformConfigBean(String id, String key) {
            this.id = id;
            this.key = key;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return "{id=" + id + "}";
        }
    }
}

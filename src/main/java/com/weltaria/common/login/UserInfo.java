/*
 * Public fields with no accessors; every String starts null and stays null until set, and type is
 * one of eight UserType values.
 */
package com.weltaria.common.login;

import android.support.annotation.Keep;

/** A logged-in user, stored as JSON; type tells how the user logged in. */
@Keep
public class UserInfo {
    public enum UserType {
        TOURIST, WECHAT, ALIPAY, QQ, FACEBOOK, GOOGLE, LINE, SDK
    }

    public String userId;
    public String openId;
    public String unionId;
    public String nickName;
    public String userName;
    public String gender;
    public String email;
    public String province;
    public String city;
    public String country;
    public String icon;
    public UserType type;

    @Override
    public String toString() {
        // Shows only userId, nickName and type, leaving the contact, location and id fields out of
        // any log line built from this.
        return "UserInfo{userId=" + userId + ", nickName=" + nickName + ", type=" + type + "}";
    }
}

/*
 * Maps each login channel key to the fully qualified name of the class that implements it.
 */
package com.tallara.dbtlogin;

public enum DBTLoginChannelConfig {
    QQ("qq", "com.tallara.dbtlogin.DBTLoginChannelQQ"),
    WX("wx", "com.tallara.dbtlogin.DBTLoginChannelWX"),
    ALIPAY("alipay", "com.tallara.dbtlogin.DBTLoginChannelAliPay"),
    TWITTER("twitter", "com.tallara.dbtlogin.DBTLoginChannelTwitter"),
    FACEBOOK("facebook", "com.tallara.dbtlogin.DBTLoginChannelFacebook"),
    GOOGLE("google", "com.tallara.dbtlogin.DBTLoginChannelGoogle"),
    LINE("line", "com.tallara.dbtlogin.DBTLoginChannelLine");

    DBTLoginChannelConfig(String key, String cName) {
        this.name = key;
        this.className = cName;
    }
    String name;
    String className;

    /**
     * Scans every constant in order and returns the first whose key matches exactly and
     * case-sensitively, e.g. "wx" gives DBTLoginChannelWX. An unknown key gives an empty string,
     * and a null key throws.
     */
    public static String getClassByKey(String key) {
        for (DBTLoginChannelConfig channel : DBTLoginChannelConfig.values()) {
            if (channel.name.equals(key)) {
                return channel.className;
            }
        }
        return "";
    }
}

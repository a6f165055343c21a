package com.weltaria.common;

import com.weltaria.common.utils.AESCrypt;

/**
 * The framework's environment calls. Call "3" encodes the update request's JSON parameters as
 * the update strategy server reads them back: AES (ECB) with the update part's key, Base64.
 */
public class UserAppEnv {

    /** The key ConfigManager decrypts the strategy answer with; the request uses it too. */
    public static final String UPDATE_KEY = "YOUR_AES_KEY_16B";

    private static final UserAppEnv instance = new UserAppEnv();

    public static UserAppEnv getAppEnv() {
        return instance;
    }

    public Object jniCall(String type, String json) {
        if ("3".equals(type)) {
            return AESCrypt.encrypt(json, UPDATE_KEY, null);
        }
        return null;
    }
}

package com.tallara.common.statistic;

import com.weltaria.common.UserApp;

/** Umeng's privacy rule: the user's GDPR answer is the stored parameter "gdpr_agree" ("0" refused). */
public class UmengHelper {

    public static boolean disAgreeGDPRPrivacy() {
        return "0".equals(UserApp.curApp().getSharePrefParamValue("gdpr_agree", ""));
    }
}

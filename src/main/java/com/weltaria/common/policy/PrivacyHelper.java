package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.UserApp;

/**
 * The privacy rules. The user's answer is the stored parameter "privacy_agree" ("0" refused);
 * the privacy links are shown for apps of the home market (ads constant AppLocation 0).
 */
public class PrivacyHelper {

    public static boolean isShowPrivacy(Context context) {
        return AdsContantReader.getAdsContantValueInt("AppLocation", 0) == 0;
    }

    public static boolean isAllowCollectUserInfoNorLogError() {
        return !"0".equals(UserApp.curApp().getSharePrefParamValue("privacy_agree", "1"));
    }

    public static void gotoTermsServiceStatic(Activity activity) {
        open(activity, AdsContantReader.getAdsContantValueString("TermsServiceUrl", ""));
    }

    public static void gotoPrivacyPolicyStatic(Activity activity) {
        open(activity, AdsContantReader.getAdsContantValueString("PrivacyPolicyUrl", ""));
    }

    private static void open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

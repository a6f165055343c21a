package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ open SDK's entry (com.tencent.tauth.Tencent), not served here; only the
 * members the QQ login channel calls. This phone has no QQ app and no web login to reach, so login
 * answers onError through the caller's IUiListener, unless a test has set the signed-in QQ account
 * (setSignedInAccount), whose openid it then answers with through onComplete.
 */
public class Tencent {
    private static String signedInOpenId;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** For tests: the openid of the QQ account that the next logins answer with (null: no QQ app). */
    public static void setSignedInAccount(String openId) {
        signedInOpenId = openId;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Log.d("Tencent", "login, app " + appId + ", scope " + scope);
        if (signedInOpenId == null) {
            listener.onError(new UiError(-1, "no QQ app to log in with", null));
            return -1;
        }
        Map<String, Object> response = new HashMap<>();
        response.put("ret", 0);
        response.put("openid", signedInOpenId);
        listener.onComplete(new JSONObject(response));
        return 0;
    }

    public void logout(Context context) {
        Log.d("Tencent", "logout, app " + appId);
    }

    /** The QQ app answers through the caller's onActivityResult; no QQ app is started here, so no result is the SDK's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

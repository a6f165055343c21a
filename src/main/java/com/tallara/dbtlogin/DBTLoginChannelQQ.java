/*
 * Logs in through the QQ SDK and reports the user to an IDBTLoginCallback. login stores the app id
 * in a static field, builds an IUiListener that answers the callback, and starts the login with
 * scope "all". The listener is kept in the instance so that onActivityResult can pass the returned
 * data to the SDK, which then calls the same listener. logout creates a Tencent instance from the
 * stored app id.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weltaria.common.login.UserInfo;

import org.json.JSONObject;

/** QQ login: the QQ SDK answers through the IUiListener, either at once or from onActivityResult. */
@Keep
public class DBTLoginChannelQQ implements IDBTLoginChannel {
    /** The app id of the last login. The logout on account switch runs on a new instance. */
    private static String appId;
    /**
     * Shared between login and onActivityResult, so results must come back to the instance that
     * started the login.
     */
    private IUiListener listener;

    @Override
    public void login(Activity appActivity, String id, String key, final IDBTLoginCallback loginCallback) {
        log("login---id:" + id);
        appId = id;
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                log("onComplete---" + response);
                UserInfo userInfo = new UserInfo();
                // The response is read as JSON; optString gives an empty string when "openid" is
                // missing.
                userInfo.userId = ((JSONObject) response).optString("openid");
                userInfo.openId = userInfo.userId;
                loginCallback.doFinish("success", new Gson().toJson(userInfo));
            }

            @Override
            public void onError(UiError error) {
                log("onError---" + error.errorCode + "," + error.errorMessage);
                // Only the SDK's error message reaches the callback; the error code is only
                // logged.
                loginCallback.doFinish("fail", "qq login fail: " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                log("onCancel");
                // Cancelling is reported as "fail" with the message "user cancel".
                loginCallback.doFinish("fail", "user cancel");
            }
        };
        Tencent.createInstance(id, appActivity.getApplicationContext()).login(appActivity, "all", listener);
    }

    @Override
    public void logout(Activity appActivity) {
        log("logout");
        // Relies on appId from an earlier login, because this instance may not have run one.
        Tencent.createInstance(appId, appActivity.getApplicationContext()).logout(appActivity);
    }

    @Override
    public void onNewIntent(Activity appActivity, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK reads the result and calls the listener stored by login.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    private void log(String content) {
        DBTLoginUtil.logD("DBTLoginChannelQQ---" + content);
    }
}

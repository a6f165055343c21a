/*
 * Logs in through Facebook and reports the user to an IDBTLoginCallback. login configures the SDK
 * with the given id and key, creates a CallbackManager, registers a callback on the LoginManager
 * singleton and starts the read-permission login. The hosting activity must pass its results to
 * onActivityResult on the same instance. That call reaches the CallbackManager, which runs the
 * callback registered in login.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.weltaria.common.login.UserInfo;

import java.util.Collections;

/** Facebook Login: FacebookActivity answers through onActivityResult, which the CallbackManager hands to the callback. */
@Keep
public class DBTLoginChannelFacebook implements IDBTLoginChannel {
    /**
     * Null until login runs, so onActivityResult is only valid after a login on this instance.
     */
    private CallbackManager callbackManager;

    @Override
    public void login(Activity appActivity, String id, String key, final IDBTLoginCallback loginCallback) {
        log("login---id:" + id);
        // The app id (and client token) come from the platform config, not from the manifest.
        FacebookSdk.setApplicationId(id);
        FacebookSdk.setClientToken(key);
        // Both values are set before sdkInitialize, so the SDK starts with them.
        FacebookSdk.sdkInitialize(appActivity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Each login registers a new callback against a new CallbackManager on the shared
        // LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                log("onSuccess");
                UserInfo userInfo = new UserInfo();
                // The token's user id fills both userId and openId; no nickname is read.
                userInfo.userId = loginResult.getAccessToken().getUserId();
                userInfo.openId = userInfo.userId;
                loginCallback.doFinish("success", new Gson().toJson(userInfo));
            }

            @Override
            public void onCancel() {
                log("onCancel");
                // Cancelling is reported as "fail" with the message "user cancel", not as
                // "cancel".
                loginCallback.doFinish("fail", "user cancel");
            }

            @Override
            public void onError(FacebookException error) {
                log("onError---" + error);
                loginCallback.doFinish("fail", "facebook login fail: " + error.getMessage());
            }
        });
        // Only the public_profile permission is asked for.
        LoginManager.getInstance().logInWithReadPermissions(appActivity, Collections.singletonList("public_profile"));
    }

    @Override
    public void logout(Activity appActivity) {
        log("logout");
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onNewIntent(Activity appActivity, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the CallbackManager, which calls one of the three callback methods
        // above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String content) {
        DBTLoginUtil.logD("DBTLoginChannelFacebook---" + content);
    }
}

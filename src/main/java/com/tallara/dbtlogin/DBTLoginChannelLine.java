/*
 * Logs in through the LINE SDK and reports the profile to an IDBTLoginCallback. login stores the
 * channel id in a static field and the callback in the instance, then starts the SDK's login
 * intent. The hosting activity forwards results to onActivityResult, which reads the login result
 * and answers "success" with the profile or "fail" with the response code. logout builds a client
 * from the stored channel id and logs out on a background thread.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.weltaria.common.login.UserInfo;

/** LINE login: the LINE SDK's login page answers through onActivityResult. */
@Keep
public class DBTLoginChannelLine implements IDBTLoginChannel {
    /**
     * Only results with this request code are handled in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    /** The channel id of the last login. The logout on account switch runs on a new instance. */
    private static String channelId;
    /**
     * Set by login; onActivityResult on the same instance uses it to answer.
     */
    private IDBTLoginCallback callback;

    @Override
    public void login(Activity appActivity, String id, String key, IDBTLoginCallback loginCallback) {
        log("login---id:" + id);
        channelId = id;
        callback = loginCallback;
        appActivity.startActivityForResult(LineLoginApi.getLoginIntent(appActivity, id), REQUEST_LOGIN);
    }

    @Override
    public void logout(Activity appActivity) {
        log("logout");
        // If no login ran in this process, channelId is still null when the client is built.
        final LineApiClient client = new LineApiClientBuilder(appActivity.getApplicationContext(), channelId).build();
        // LINE's logout is a network call, which the SDK does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.logout();
            }
        }).start();
    }

    @Override
    public void onNewIntent(Activity appActivity, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // The result is read from the returned intent; its response code decides the branch below.
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        log("onActivityResult---responseCode:" + result.getResponseCode());
        // Only SUCCESS carries a profile; cancellation and errors both go to the "fail" branch
        // with the response code.
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            LineProfile profile = result.getLineProfile();
            UserInfo userInfo = new UserInfo();
            // The profile's user id fills userId and openId, and its display name fills nickName.
            userInfo.userId = profile.getUserId();
            userInfo.openId = profile.getUserId();
            userInfo.nickName = profile.getDisplayName();
            callback.doFinish("success", new Gson().toJson(userInfo));
        } else {
            callback.doFinish("fail", "line login fail: " + result.getResponseCode());
        }
    }

    private void log(String content) {
        DBTLoginUtil.logD("DBTLoginChannelLine---" + content);
    }
}

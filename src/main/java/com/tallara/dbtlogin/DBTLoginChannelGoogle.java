/*
 * Logs in through Google Sign-In and reports the account to an IDBTLoginCallback. login keeps the
 * callback, builds options that ask for an id token for the given client id, and starts the
 * sign-in intent under its own request code. When the hosting activity forwards results to
 * onActivityResult on the same instance, that code is recognised and the account is turned into a
 * UserInfo, or the failure status becomes a "fail" answer.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.Gson;
import com.weltaria.common.login.UserInfo;

/** Google Sign-In: the sign-in activity answers through onActivityResult. */
@Keep
public class DBTLoginChannelGoogle implements IDBTLoginChannel {
    /**
     * Marks this channel's sign-in result; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    /**
     * Set by login and read in onActivityResult, so both must run on the same instance.
     */
    private IDBTLoginCallback callback;

    @Override
    public void login(Activity appActivity, String id, String key, IDBTLoginCallback loginCallback) {
        log("login---id:" + id);
        callback = loginCallback;
        // id is the server's (web) client id, for which the account's id token is asked.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(id)
                .build();
        appActivity.startActivityForResult(GoogleSignIn.getClient(appActivity, options).getSignInIntent(), REQUEST_SIGN_IN);
    }

    @Override
    public void logout(Activity appActivity) {
        log("logout");
        // Signs out the client built with the default options; nothing is reported to a callback.
        GoogleSignIn.getClient(appActivity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    @Override
    public void onNewIntent(Activity appActivity, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        // The task is complete here: it holds the account or the status the sign-in ended with.
        try {
            // getResult throws ApiException when the sign-in did not give an account, cancellation
            // included.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            UserInfo userInfo = new UserInfo();
            // The account id fills userId and openId, and the display name fills nickName.
            userInfo.userId = account.getId();
            userInfo.openId = account.getId();
            userInfo.nickName = account.getDisplayName();
            callback.doFinish("success", new Gson().toJson(userInfo));
        } catch (ApiException e) {
            log("onActivityResult---statusCode:" + e.getStatusCode());
            // The failure message carries only the numeric status code.
            callback.doFinish("fail", "google sign-in fail: " + e.getStatusCode());
        }
    }

    private void log(String content) {
        DBTLoginUtil.logD("DBTLoginChannelGoogle---" + content);
    }
}

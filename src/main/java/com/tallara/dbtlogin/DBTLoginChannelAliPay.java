/*
 * Logs in through Alipay. login stores the activity and callback, then openAuthScheme builds an
 * OAuth URL carrying the app id and runs OpenAuthTask. The task's callback maps result code 9000
 * to "success", with the returned auth_code used as both userId and openId in UserInfo JSON. Any
 * other code, or an exception while reading the result, reports "fail". The logout, onNewIntent
 * and onActivityResult hooks do nothing beyond logging.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.alipay.sdk.app.OpenAuthTask;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.UserInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
public class DBTLoginChannelAliPay implements IDBTLoginChannel {
    private Context mContext;
    private IDBTLoginCallback callback;
    @Override
    public void login(Activity appActivity, String id, String key, IDBTLoginCallback loginCallback) {
        log("login---id:" + id);
        // openAuthScheme reads mContext, both for the package name and for the activity it casts
        // to build OpenAuthTask, so it must be set before that call.
        mContext = appActivity;
        callback = loginCallback;
        openAuthScheme(new WeakReference<Activity>(appActivity), id);
    }

    @Override
    public void logout(Activity appActivity) {
        log("logout");
    }

    @Override
    public void onNewIntent(Activity appActivity, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void openAuthScheme(WeakReference<Activity> mActivity, final String id) {
        log("openAuthScheme");
        // 授权参数中携带授权地址
        Map<String, String> authInfoMap = new HashMap<>();
        // Only the id is placed in the URL; the key given to login is not used by this channel.
        authInfoMap.put("url", "https://authweb.alipay.com/auth" + "?auth_type=PURE_OAUTH_SDK&app_id=" + id
                + "&scope=auth_user&state=init");
        String pkgName = UserApp.getAppPkgName(mContext);
        OpenAuthTask authTask = new OpenAuthTask((Activity)mContext);
        authTask.execute(pkgName, OpenAuthTask.BizType.AccountAuth, authInfoMap,
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, Bundle bundle) {
                        String tip = String.format("结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, resultMsg,
                                bundleToString(bundle));
                        log(tip);
                        // Code 9000 is the only result treated as success; every other code goes
                        // to the fail branch.
                        if (9000 == resultCode) {
                            try {
                                // 成功，返回auth_code
                                String authCode = (String)bundle.get("auth_code");
                                UserInfo userInfo = new UserInfo();
                                userInfo.userId = authCode;
                                userInfo.openId = authCode;
                                callback.doFinish("success", new Gson().toJson(userInfo));
                            } catch (Exception ex) {
                                callback.doFinish("fail", "login fail ");
                            }
                        } else {
                            callback.doFinish("fail", "login fail ");
                        }
                    }
                }, true);
    }
    /**
     * Formats a bundle for the log, one "key=>value" line per entry, or "null" when there is no
     * bundle.
     */
    private static String bundleToString(Bundle bundle) {
        if (null == bundle ) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }
    
    private void log(String content) {
        DBTLoginUtil.logD("DBTLoginChannelAli---" + content);
    }
}

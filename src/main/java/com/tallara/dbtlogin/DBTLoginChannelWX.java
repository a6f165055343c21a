/*
 * Logs in through WeChat. login stores the context, ids and callback, creates an IWXAPI and, if
 * WeChat is installed, sends an auth request with scope snsapi_userinfo. The answer comes back as
 * a new intent: the activity passes it to onNewIntent, api.handleIntent dispatches it, and onResp
 * reports the outcome. ERR_OK becomes "success" with the auth code as userId and openId, a user
 * cancel becomes "cancel", and any other error becomes "fail".
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.weltaria.common.login.UserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@Keep
public class DBTLoginChannelWX implements IDBTLoginChannel, IWXAPIEventHandler{
    private IWXAPI api;
    private IDBTLoginCallback callback;
    private Context context;
    private String appId;
    private String appSecret;

    @Override
    public void login(Activity appActivity, String id, String key, IDBTLoginCallback loginCallback) {
        DBTLoginUtil.logD("DBTLoginChannelWX---login----id:" + id);
        context = appActivity;
        appId = id;
        appSecret = key;
        // Without a callback the method returns before the API is created and before any request
        // is sent.
        if (loginCallback == null) {
            DBTLoginUtil.logE("接受微信接口的回调为空");
            return;
        }
        this.callback = loginCallback;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, appId);
        // Lets the SDK dispatch any response already carried by the launching intent to onResp.
        api.handleIntent(appActivity.getIntent(), this);
        if (!api.isWXAppInstalled()) {
            callback.doFinish("fail", "WeChat is not installed");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public void logout(Activity appActivity) {
    }

    @Override
    public void onNewIntent(Activity appActivity, Intent intent) {
        // Replaces the activity's intent so that later getIntent calls see the returned one; api
        // must already exist, which only happens after login has passed its callback check.
        appActivity.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DBTLoginUtil.logD("onResp----type:" + resp.getType() + ",errCode:" + resp.errCode);
        if (null == resp) {
             return;
        }
        // Only auth responses are handled; a response of any other type returns without calling
        // the callback.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp)resp).code;
                UserInfo userInfo = new UserInfo();
                userInfo.userId = code;
                userInfo.openId = code;
                callback.doFinish("success", new Gson().toJson(userInfo));
            } else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                callback.doFinish("cancel", "user cancel");
            } else {
                callback.doFinish("fail", "channel result fail");
            }
        }
    }
}

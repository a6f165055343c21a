/*
 * Network helpers for login. get sends a Volley GET through the shared VolleySingleton queue and
 * reports the body or a failure to an IWXLoginCallback. queryUserId parses the UserInfo JSON
 * produced by a login channel, combines it with app and device fields from AppInfoBean into a
 * QueryUserIdRequestBean, and posts it to "/poly/login" through DBTNetUtil. Both calls only start
 * the request; results arrive later through the callbacks.
 */
package com.tallara.dbtlogin;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.UserInfo;
import com.tallara.dbtlogin.net.DBTNetCallback;
import com.tallara.dbtlogin.net.DBTNetResultBean;
import com.tallara.dbtlogin.net.DBTNetUtil;

import java.lang.reflect.Type;

/**
 * 登录网络请求的工具类
 * queryUserId: 通过第三方接口获取用户信息，向后台请求在平台的唯一id(dbtId)，如果是第一次，平台会返回新生成的dbtId，如果不是第一次，则返回已生成的dbtId
 */
public class LoginNetUtil {
    private static final String TAG = "DBTLogin";
    private static final String BASEURL = "https://user.login-service.example:8443/";
    
    /**
     * 普通get请求，使用volley
     * @param ctx 上下文
     * @param url 请求地址
     * @param callback 请求结果回调
     */
    public static void get(Context ctx, String url, final IWXLoginCallback callback) {
        log("开始请求：url：" + url);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log("请求成功：response：" + response);
                callback.onSuccess(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged when it is non-null, but onFail is called in every
                // error case.
                if (null != error) {
                    log("onErrorResponse:" + error.getMessage());
                }
                callback.onFail();
            }
        };
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        VolleySingleton.getInstance(ctx).getRequestQueue().add(request);
    }

    /**
     * 向平台后台查询用户的dbtId
     * @param userInfoStr 用户信息
     * @param userType 用户类型
     * @param appInfoBean 应用信息
     * @param callback 请求结果回调
     */
    public static void queryUserId(String userInfoStr, int userType, AppInfoBean appInfoBean, DBTNetCallback<DBTNetResultBean> callback) {
        DBTLoginUtil.logD("queryUserId---userInfoStr:" + userInfoStr + ",appInfoBean:" + appInfoBean.toString());
        // userInfoStr must be UserInfo JSON, such as the channels' {"userId":code,"openId":code};
        // fields the channel did not fill keep their defaults and are sent that way.
        UserInfo userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
        QueryUserIdRequestBean requestBean = new QueryUserIdRequestBean();
        requestBean.setUserId(userInfo.userId);
        requestBean.setUserType(userType);
        requestBean.setOpenId(userInfo.openId);
        requestBean.setNickname(userInfo.nickName);
        requestBean.setGender(userInfo.gender);
        requestBean.setEmail(userInfo.email);
        requestBean.setProvince(userInfo.province);
        requestBean.setCity(userInfo.city);
        requestBean.setCountry(userInfo.country);
        requestBean.setImage(userInfo.icon);
        requestBean.setUnionId(userInfo.unionId);
        // The dbtId already known to the app goes with the request, so the backend can return the
        // existing id or create a new one.
        requestBean.setDbtId(appInfoBean.getDbtId());
        requestBean.setPkg(appInfoBean.getPkg());
        requestBean.setFstInstVer(appInfoBean.getFstInstVer());
        requestBean.setAppVer(appInfoBean.getAppVer());
        requestBean.setChnl(appInfoBean.getChnl());
        requestBean.setOriChnl(appInfoBean.getOriChnl());
        requestBean.setAdrId(appInfoBean.getAdrId());
        requestBean.setDeviceId(appInfoBean.getDeviceId());
        requestBean.setImei(appInfoBean.getImei());
        // The OS type "1" and device type 1 are fixed values sent with every request.
        requestBean.setOsType("1");
        requestBean.setOsVer(appInfoBean.getOsVer());
        requestBean.setBrand(appInfoBean.getBrand());
        requestBean.setDevType(1);
        requestBean.setDeviceModel(appInfoBean.getDeviceModel());
        requestBean.setLang(appInfoBean.getLang());

        // Gives DBTNetUtil.post the type it parses the response into, DBTNetResultBean, before
        // handing it to the callback.
        Type type = new TypeToken<DBTNetResultBean>(){}.getType();
        DBTNetUtil.post(requestBean, BASEURL, "/poly/login", type, callback);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

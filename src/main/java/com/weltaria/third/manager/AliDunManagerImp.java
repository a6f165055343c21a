/*
 * Wraps a device security SDK that supplies a session token. initApplication starts the SDK with
 * the app key from the manifest meta-data "ALIDUN_APPKEY"; its callback sets isOnInitType to 1 for
 * code 10000 and to 0 otherwise. init needs that state to be 1 or 2: it then fetches a session on
 * a new thread and stores either the token or an error code as text in mSession, and sets the
 * state to 2. With state 0, init stores "10001" at once. getSecuritySession returns mSession as it
 * stands, so "" means a fetch is still running.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jh.utils.DAULogger;
import com.weltaria.common.managers.AliDunManager;
import com.weltaria.common.utils.TypeUtil;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecuritySession;

public class AliDunManagerImp implements AliDunManager {
    private static String TAG = "AliDunManagerImp  ";
    /**
     * Set from the SDK init callback and from init's worker thread; volatile, so a caller polling
     * on the main thread sees the latest values.
     */
    private volatile int isOnInitType = 0;// 0:未初始化 ，1:初始化成功 ,2:已获取session
    private volatile String mSession = "";
    /**
     * Used only to log how long after initApplication init is called.
     */
    private long  initTime = 0 ;
    @Override
    public void initApplication(Context context) {
        log("  initApplication ");
        SecurityDevice.getInstance().init(context, getMetaDataAppKen(context, "ALIDUN_APPKEY"), new SecurityInitListener() {
            @Override
            public void onInitFinish(int code) {
                log(" initApplication onInitFinish code : " + code);
                // Any code other than 10000 sets the state back to 0, so a later init will not
                // fetch.
                if (10000 == code) {
                    isOnInitType = 1;
                } else {
                    isOnInitType = 0;
                }
            }
        });
        // Recorded after init is called, which can be before the callback fires.
        initTime = System.currentTimeMillis();
    }

    private String getMetaDataAppKen(Context context, String metaKeyName) {
        String data = "";
        try {
            // If the app has no meta-data bundle, the call throws, the catch logs it, and "" is
            // returned as the key.
            data = TypeUtil.ObjectToString(context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(metaKeyName));
            log("getMetaDataAppKen value :  " + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void init(Context context) {
        long delayTime = System.currentTimeMillis() - initTime;
        log("init delayTime = "+delayTime);
        // Cleared first so a token from an earlier call is never returned while a new fetch runs.
        mSession = "";
        // States 1 and 2 both start a new fetch, so init can be called again to refresh the
        // session.
        if( isOnInitType == 0 ){
            mSession = "10001";
            return ;
        }
        new Thread() {
            @Override
            public void run() {
                // The fetch runs on a fresh thread, and init returns without waiting for it.
                SecuritySession session = SecurityDevice.getInstance().getSession();
                if (session != null) {
                    if (10000 == session.code) {
                        log("init session: " + session.session);
                        mSession = session.session;
                    } else {
                        log("init getSession error, code: " + session.code);
                        // A failure code is stored as text. For example, code 10200 becomes
                        // "10200".
                        mSession = "" + session.code;
                    }
                } else {
                    log("init getSession is null.");
                    // The "10011" marker is stored when the SDK returns no session object.
                    mSession = "10011";
                }
                // Set to 2 on every outcome, so 2 means a fetch finished, not that it succeeded.
                isOnInitType = 2;
            }
        }.start();
    }

    private void reportServerSession(Context context) {
        // 判断返回session值成功后，请调用我们的服务端接口，将session上报，接口调用参考如下
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log("reportServerSession 请求结束 data : " + response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("reportServerSession 配置请求网络失败：" + error);
            }
        };
        // Sends the current mSession as the deviceToken query parameter of a GET request.
        String sessionUrl = "http://192.168.210.243:8888/CloudCtrlServer/aliDefend/getAliDefendRiskLevel?deviceToken=" + mSession;
        log("reportServerSession url : " + sessionUrl);
        StringRequest request = new StringRequest(sessionUrl, listener, errorListener);
        // Timeout 2000 ms, up to 20 retries, backoff multiplier 10000. Each retry multiplies the
        // timeout, so retries can take a very long time.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 20, 10000.0f));
        // Each call builds a new request queue. The response and any error are only logged.
        Volley.newRequestQueue(context.getApplicationContext()).add(request);

    }
    @Override
    public String getSecuritySession() {
        log("  getSecuritySession mSession : "+mSession);
        // Returns "" while a fetch started by init has not yet finished.
        return mSession;
    }

    private void log(String str) {
        DAULogger.LogDByDebug(TAG + str);

    }
}

/*
 * Runs a third-party login inside a blank activity. onCreate reads a JSON platform config from the
 * launching intent, gets the current channel implementation from DBTLoginUtil and starts its
 * login, passing this activity as the callback. The channel reports back through doFinish, which
 * forwards the result to DBTLoginUtil.getInstance() once and finishes. onNewIntent and
 * onActivityResult are passed on to the channel. Coming back to the foreground without a new
 * intent, or tapping the blank view at least 2 seconds after such a resume, is reported as a user
 * cancel.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.weltaria.common.login.LoginConfigBean;

/**
 * 登录渠道的调用入口
 */
public class DBTLoginActivity extends Activity implements IDBTLoginCallback{
    private IDBTLoginChannel channelImp; //渠道接口实例
    /**
     * Set by the first doFinish call, so later calls from the channel, the lifecycle or a tap
     * return early and the result is delivered once.
     */
    private boolean isFinished;          //activity是否已经finish，防止重复调用finish
    private boolean isPaused = false;     //activity是否已经被切换至后台；true正在切换至后台或者已经被切换至后台
    /**
     * Set only by onNewIntent, which marks that the external app came back through an intent;
     * onResume then waits for the channel's callback instead of cancelling.
     */
    private boolean jumpBack = false;   //跳转回游戏
    /**
     * Stays 0 until onResume runs after a pause, so taps on the blank view before that are
     * ignored.
     */
    private long resumeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBTLoginUtil.logD("DBTLoginActivity---onCreate");
        isPaused = false;
        isFinished = false;
        // A non-null saved state means the system recreated the activity, so no login from this
        // instance is in progress; it reports "unknown" and closes.
        if (savedInstanceState != null) {
            //activity被系统回收后重建，直接结束
            doFinish("unknown", "");
        } else {
            //获取跳转的登录信息，data不为空时才会进行登录渠道的调用
            String data = getIntent().getStringExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN");
            DBTLoginUtil.logD("DBTLoginActivity---onCreate---data:" + data);
            if (!TextUtils.isEmpty(data)) {
                //根据渠道，初始化渠道的接口实现
                channelImp = DBTLoginUtil.getCurChannelImp(DBTLoginUtil.curChannel);
                // The extra must be JSON for PlatformConfigBean; its id and key go straight to the
                // channel's login.
                LoginConfigBean.PlatformConfigBean platformConfigBean = new Gson().fromJson(data, LoginConfigBean.PlatformConfigBean.class);
                channelImp.login(this, platformConfigBean.getId(), platformConfigBean.getKey(), this);
            } else {
                DBTLoginUtil.logE("跳转登录页面数据为空");
                doFinish("fail", "intent login is empty");
            }
        }

        //添加空页面
        View view = new View(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                DBTLoginUtil.logD("onClick---resumeTime:" + resumeTime + ",currentTime:" + currentTime);
                if (0 == resumeTime) {
                    return;
                }
                // Example: resumed at 10000 ms, a tap at 11500 ms gives 1500 < 2000 and is
                // ignored, while a tap at 12000 ms finishes with a cancel.
                if (System.currentTimeMillis() - resumeTime >= 2000L) {
                    doFinish("fail", "用户取消登录");
                }
            }
        });
        setContentView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBTLoginUtil.logD("DBTLoginActivity---onPause");
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBTLoginUtil.logD("DBTLoginActivity---onResume");
        // On first launch isPaused is false, so the first onResume never cancels; only a resume
        // that follows a pause is checked.
        if (isPaused) {
            resumeTime = System.currentTimeMillis();
            if (!jumpBack) {
                DBTLoginUtil.logD("DBTLoginActivity---手动切换");
                doFinish("fail", "用户取消登录");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DBTLoginUtil.logD("DBTLoginActivity---onNewIntent");
        super.onNewIntent(intent);
        // Android delivers onNewIntent before the following onResume, so the flag is already set
        // when onResume checks it.
        jumpBack = true;
        if(null != channelImp) {
            channelImp.onNewIntent(this, intent);
        }
    }

    /**
     * 渠道登录结束后，通过DBTLoginUtil.getInstance().doFinish(result, errMsg)，进行第三方sdk登录回调结果的处理
     * result 登录结果
     * errMsg 返回错误信息
     */
    @Override
    public void doFinish(String result, String errMsg) {
        if (isFinished) {
            return;
        }
        // The flag is set before the result is forwarded, so a channel that calls back again
        // during forwarding returns at the check above.
        isFinished = true;
        DBTLoginUtil.logD("DBTLoginActivity---doFinish---result:" + result + ",errMsg:" + errMsg);
        DBTLoginUtil.getInstance().doFinish(result, errMsg);
        finish();
    }

    /**
     * 部分第三方sdk的登录，需要在onActivityResult回调中 处理返回结果
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLoginUtil.logD("DBTLoginActivity---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (channelImp != null) {
            channelImp.onActivityResult(requestCode, resultCode, data);
        }
    }
}

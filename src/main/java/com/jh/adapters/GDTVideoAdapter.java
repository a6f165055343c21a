/*
 * Loads and shows a rewarded video through the com.qq.e SDK and reports each stage through the
 * base adapter's notify methods. startRequestAd splits the configured ids, starts the SDK and
 * builds a RewardVideoAD on the UI thread with a fresh custom-data string for server-side reward
 * checks. The shared listener then sets the flags isloaded and isShowing. isLoaded and startShowAd
 * use the same readiness test, and onResume reports a close if the ad still counts as showing. ctx
 * is cast to Activity throughout, so it must be an Activity.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.utils.DevicesUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.UUID;

public class GDTVideoAdapter extends DAUVideoAdapter {

    private static String TAG = "101------GDT Video ";

    public static final int ADPLAT_ID = 101;// 平台id
    public static final int ADPLAT_ID2 = 672;// 平台id
    private RewardVideoAD mRewardVideoAd;
    private boolean isloaded = false;
    private long mTime = 0;
    private String optionsExtra;
    private boolean isShowing;

    public GDTVideoAdapter(Context context, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener videoCoreListener) {
        super(context, adzConfig, adPlatConfig, videoCoreListener);
    }

    @Override
    public boolean startRequestAd() { // 请求广告
        log("广告开始");
        if(DevicesUtils.isTabletDevice(ctx)){
            log("屏蔽平板广告请求");
            return false;
        }
        isloaded = false;
        isShowing = false;
        // The first comma-separated value is the app id and the second is the placement id; later
        // values are ignored. "a," splits to one element and fails the length check, while ",b"
        // gives an empty app id and fails the isEmpty check.
        String[] allids = adPlatConfig.adIdVals.split(",");

        if (allids.length < 2) {
            return false;
        }
        String appId = allids[0];
        final String pid = allids[1];

        log("appid : " + appId);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // Start time for the load-duration log in onVideoCached.
        mTime = System.currentTimeMillis();
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // The SDK init runs on the calling thread before ad creation is posted to the UI
            // thread. Returning true means a request was started, not that an ad loaded.
            GDTAdApp.getInstance().initSDK(ctx,appId);
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A random UUID plus the placement id makes the custom data differ on every
                    // request. getVideoUUID returns the value from the latest request.
                    optionsExtra = UUID.randomUUID().toString()+pid;
                    log(" optionsExtra ： " + optionsExtra);
                    ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
                    builder.setCustomData(optionsExtra);
                    builder.setUserId(DevicesUtils.getDeviceId(false));
                    mRewardVideoAd = new RewardVideoAD(ctx, pid, mRewardVideoADListener);
                    mRewardVideoAd.setServerSideVerificationOptions(builder.build());
                    mRewardVideoAd.loadAD();
                }
            });
            return true;

        } else {
            return false;
        }

    }

    @Override
    public String getVideoUUID() {
        return optionsExtra;
    }
    @Override
    public void startShowAd() { // 展示广告

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mRewardVideoAd != null) {
                        log(" startShowAd mRewardVideoAd.hasShown() : " + mRewardVideoAd.hasShown());
                        log(" startShowAd SystemClock.elapsedRealtime() : " + SystemClock.elapsedRealtime());
                        log(" startShowAd mRewardVideoAd.getExpireTimestamp() : " + mRewardVideoAd.getExpireTimestamp());

                    }
                    // The ad shows only if it is cached, not yet shown, and more than 1000 ms
                    // before expiry. With an expire timestamp of 500000, an elapsedRealtime of
                    // 499500 fails this test and the code reloads instead.
                    if (mRewardVideoAd != null && isloaded && !mRewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < (mRewardVideoAd.getExpireTimestamp()-1000)) {

                        mRewardVideoAd.showAD();

                    } else if (mRewardVideoAd != null) {
                        // Nothing is shown for this call. A later success arrives through
                        // onVideoCached.
                        mRewardVideoAd.loadAD();
                    }
                }
            });

        }
    }



    @Override
    public boolean isLoaded() { // 广告是否可展示
        if (mRewardVideoAd != null) {
            log(" startShowAd mRewardVideoAd.hasShown() : " + mRewardVideoAd.hasShown());
            log(" startShowAd SystemClock.elapsedRealtime() : " + SystemClock.elapsedRealtime());
            log(" startShowAd mRewardVideoAd.getExpireTimestamp() : " + mRewardVideoAd.getExpireTimestamp());

        }
        // This is the same test startShowAd uses, so true here means a show call right now would
        // display the ad.
        return mRewardVideoAd != null && isloaded && !mRewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < (mRewardVideoAd.getExpireTimestamp()-1000);
    }

    @Override
    public void onFinishClearCache() { // 将缓存的东西都置空
        // Afterwards isLoaded returns false because mRewardVideoAd is null.
        isloaded = false;
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }
        if (mRewardVideoADListener != null) {
            mRewardVideoADListener = null;
        }
    }

    private void log(String message) {
        // The tag is rebuilt from platId on every call, so one class logs under whichever platform
        // id it was configured with.
        TAG = adPlatConfig.platId+"------GDT Video ";
        DAULogger.LogDByDebug(TAG + message);
    }


    @Override
    public void requestTimeOut() {

    }

    @Override
    public void onResume() {
        log("onResume");
        log("isShowing: "+isShowing);
        // If the host resumes while isShowing still holds, the close is reported here. onADClose
        // clears isShowing, so a resume after that close does not report it again.
        if (isShowing) {
            log(" 自动关闭广告");
            isShowing = false;
            isloaded = false;
            notifyCloseVideoAd();
        }
    }

    @Override
    public void onPause() {

    }

    RewardVideoADListener mRewardVideoADListener = new RewardVideoADListener() {
        /**
         * 广告加载成功
         */

        @Override
        public void onADLoad() {

            log(" onADLoad");
        }

        /**
         * 视频素材加载成功
         */
        @Override
        public void onVideoCached() {
            // Readiness is set here, after the media is cached, and not in onADLoad, so isLoaded
            // stays false until the video itself is ready. Callbacks that arrive after the
            // activity finishes are dropped.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                log(" onVideoCached 请求成功  : "+(System.currentTimeMillis()-mTime));
                isloaded = true;
                notifyRequestAdSuccess();

            }
        }

        /**
         * 广告展示
         */
        @Override
        public void onADShow() {

            log(" 展示广告");
            // isShowing is set before the activity check, so onResume can still report a close
            // even when start is not notified.
            isShowing = true;
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                notifyVideoStarted();
            } else {
                return;
            }
        }

        /**
         * 广告曝光
         */
        @Override
        public void onADExpose() {

            log(" onADExpose");
        }

        /**
         * 广告有效观看
         */
        @Override
        public void onReward(Map<String, Object> rewardInfo) {

            log(" onReward");
            // The reward is reported with an empty string; rewardInfo is only logged.
            notifyVideoRewarded("");
            log(" onReward var1 : " + rewardInfo);
        }

        /**
         * 广告点击
         */
        @Override
        public void onADClick() {
            log(" 点击广告");
            notifyClickAd();

        }

        /**
         * 广告关闭
         */
        @Override
        public void onADClose() {
            log(" 关闭广告");
            // isShowing is cleared before the close is reported, so a following onResume does
            // nothing.
            isShowing = false;
            notifyCloseVideoAd();
            isloaded = false;
        }

        /**
         * 广告播放完成
         */
        @Override
        public void onVideoComplete() {

            log(" onVideoComplete");
            notifyVideoCompleted();

        }

        /**
         * 广告加载失败
         */
        @Override
        public void onError(AdError error) {
            // The failure is reported only while the activity is alive, and isloaded is cleared
            // after that report.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                String msg = "paramCode : " + error.getErrorCode() + " paramString : " + error.getErrorMsg();
                log(" 请求失败 msg : " + msg);
                notifyRequestAdFail(msg);

                isloaded = false;
            } else {
                return;
            }
        }

    };

}

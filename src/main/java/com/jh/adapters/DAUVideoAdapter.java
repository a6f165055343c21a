package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;

/**
 * Base of the rewarded-video adapters the mediation core loads. The core calls startRequestAd,
 * isLoaded, startShowAd and the lifecycle methods; the adapter's notify* calls reach the core
 * through its DAUVideoCoreListener.
 */
public abstract class DAUVideoAdapter {

    protected Context ctx;
    protected DAUVideoConfig adzConfig;
    protected DAUAdPlatDistribConfig adPlatConfig;
    protected DAUVideoCoreListener coreListener;

    public DAUVideoAdapter(Context context, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener coreListener) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
    }

    /** Starts a request; false when the adapter refuses it (the result comes through the listener otherwise). */
    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    /** The server-side verification data of the current ad. */
    public abstract String getVideoUUID();

    public abstract void onFinishClearCache();

    public abstract void requestTimeOut();

    public abstract void onResume();

    public abstract void onPause();

    protected void notifyRequestAdSuccess() {
        coreListener.onVideoAdLoaded(this);
    }

    protected void notifyRequestAdFail(String error) {
        coreListener.onVideoAdFailedToLoad(this, error);
    }

    protected void notifyVideoStarted() {
        coreListener.onVideoStarted(this);
    }

    protected void notifyVideoRewarded(String reward) {
        coreListener.onVideoRewarded(this, reward);
    }

    protected void notifyVideoCompleted() {
        coreListener.onVideoCompleted(this);
    }

    protected void notifyClickAd() {
        coreListener.onVideoAdClicked(this);
    }

    protected void notifyCloseVideoAd() {
        coreListener.onVideoAdClosed(this);
    }
}

package com.jh.adapters;

import android.app.Application;

import com.jh.config.DAUAdPlatDistribConfig;

/** An ad platform's SDK holder; the mediation core calls initAppPlatID at app start for each platform slot. */
public abstract class DAUAdsApp {

    public abstract void initAppPlatID(Application application, DAUAdPlatDistribConfig adPlatConfig);
}

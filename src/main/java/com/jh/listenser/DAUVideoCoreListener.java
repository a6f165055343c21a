package com.jh.listenser;

import com.jh.adapters.DAUVideoAdapter;

/** Implemented by the ad mediation core: a video adapter's results are handed on to it. */
public interface DAUVideoCoreListener {

    void onVideoAdLoaded(DAUVideoAdapter adapter);

    void onVideoAdFailedToLoad(DAUVideoAdapter adapter, String error);

    void onVideoStarted(DAUVideoAdapter adapter);

    void onVideoRewarded(DAUVideoAdapter adapter, String reward);

    void onVideoCompleted(DAUVideoAdapter adapter);

    void onVideoAdClicked(DAUVideoAdapter adapter);

    void onVideoAdClosed(DAUVideoAdapter adapter);
}

// Stand-in for the GDT ad SDK's rewarded-video listener, not served here; the callbacks the adapter implements.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> rewardInfo);

    void onADClick();

    void onADClose();

    void onVideoComplete();

    void onError(AdError error);
}

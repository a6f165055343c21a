// Stand-in for the GDT ad SDK's rewarded video, not served here; no ad service is asked: a placement
// with an id loads and caches a plain ad, a blank placement fails. Callbacks are posted on the main looper.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {

    static final long LOAD_MS = 300, CACHE_MS = 500, VIDEO_MS = 15000, CLOSE_MS = 1000;
    static final long VALID_MS = 30 * 60 * 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;
    private long expireTimestamp;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        loaded = false;
        shown = false;
        if (posId == null || posId.trim().isEmpty()) {
            main.postDelayed(() -> listener.onError(new AdError(5004, "no ad for placement '" + posId + "'")), LOAD_MS);
            return;
        }
        main.postDelayed(() -> {
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            loaded = true;
            listener.onADLoad();
        }, LOAD_MS);
        main.postDelayed(listener::onVideoCached, CACHE_MS);
    }

    public boolean hasShown() {
        return shown;
    }

    /** SystemClock.elapsedRealtime() at which the loaded ad expires; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown) {
            main.post(() -> listener.onError(new AdError(4014, "no loaded ad to show")));
            return;
        }
        shown = true;
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        main.postDelayed(() -> {
            Map<String, Object> info = new HashMap<>();
            info.put("transId", options == null ? "" : options.customData);
            listener.onReward(info);
            listener.onVideoComplete();
        }, VIDEO_MS);
        main.postDelayed(listener::onADClose, VIDEO_MS + CLOSE_MS);
    }
}

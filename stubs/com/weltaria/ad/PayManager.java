package com.weltaria.ad;

/**
 * Stand-in for the channel's billing layer, not served here; only what the login calls: the
 * market type, read from the ads constant MarketType (7 forces the channel sign-in).
 */
public class PayManager {
    private static final PayManager instance = new PayManager();

    public static PayManager getInstance() {
        return instance;
    }

    public int getMarketType() {
        return AdsContantReader.getAdsContantValueInt("MarketType", 0);
    }
}

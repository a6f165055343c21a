package com.weltaria.common;

import com.weltaria.ad.AdsContantReader;

/** Hands on to AdsContantReader, which reads the ads constants. */
public class ContantReader {

    public static int getAdsContantValueInt(String key, int defValue) {
        return AdsContantReader.getAdsContantValueInt(key, defValue);
    }
}

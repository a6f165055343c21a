package com.weltaria.common.managers;

/** The WZ channel, read through the Hume SDK. */
public interface WangZhuanChannelManager {
    String getWZChannel();
}

/*
 * Reads the channel and version from HumeSDK for the current app, writes both to the debug log,
 * and returns only the channel to the caller.
 */
package com.weltaria.third.manager;

import androidx.annotation.Keep;

import com.bytedance.hume.readapk.HumeSDK;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.WangZhuanChannelManager;

@Keep
public class WangZhuanChannelManagerImp implements WangZhuanChannelManager {
    @Override
    public String getWZChannel() {
        String channel = HumeSDK.getChannel(UserApp.curApp());
        String version =  HumeSDK.getVersion();
        DAULogger.LogDByDebug("DBT-WangZhuanChannelManager getWZChannel channel : " + channel);
        DAULogger.LogDByDebug("DBT-WangZhuanChannelManager getWZChannel version : " + version);
        return channel;
    }
}

/*
 * Callback for connectivity changes: whether any network is up, and whether it is Wi-Fi.
 */
package com.lorlatra.common.appupdate.listener;

public interface INetWorKChangeListener {
    void onNetWorkChange(boolean isConnected, boolean isWifi);
}

/*
 * Forwards connectivity broadcasts to one INetWorKChangeListener, reading the state afresh from
 * UpdateCommonUtils rather than from the intent.
 */
package com.lorlatra.common.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorlatra.common.appupdate.listener.INetWorKChangeListener;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;

/** Turns the connectivity broadcast into onNetWorkChange(isConnected, isWifi). */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    private INetWorKChangeListener mListener;

    public void setINetWorKChangeListener(INetWorKChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set, or that carry another action, are
        // dropped; both flags describe the network at delivery time.
        if (mListener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            mListener.onNetWorkChange(UpdateCommonUtils.isNetConnected(context), UpdateCommonUtils.isWifi(context));
        }
    }
}

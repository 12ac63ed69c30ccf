/*
 * Turns connectivity broadcasts into availability events. networkReceiver, which the caller must
 * register, compares each broadcast with the last stored available flag and type name. It reports
 * NETWORK_AVAILABLE, NETWORK_UNAVAILABLE or NETWORK_CHANGE to the listener. Since available starts
 * false, the first broadcast with an active network reports NETWORK_AVAILABLE.
 */
package com.netease.neliveplayer.proxy.dc.watcher.network;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.neliveplayer.proxy.dc.common.log.DcLogger;
import com.netease.neliveplayer.proxy.dc.common.utils.PermissionUtil;

public final class NetworkWatcher {
    private NetworkListener listener;
    // 网络是否可用
    public boolean available;
    public String typeName;
    public Context context;

    public NetworkWatcher(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetworkInfo;
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Broadcasts with another action, a missing ConnectivityManager or no network-state
            // permission leave the stored state untouched.
            if (conn == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || !PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return;
            }
            boolean available = (activeNetworkInfo = conn.getActiveNetworkInfo()) != null && activeNetworkInfo.isAvailable();
            // The type name is read only when a network is available, so it stays null when none
            // is.
            String typeName = null;
            if (available) {
                typeName = activeNetworkInfo.getTypeName();
            }
            if (NetworkWatcher.this.available != available) {
                NetworkWatcher.this.available = available;
                NetworkWatcher.this.typeName = typeName;
                if (NetworkWatcher.this.available) {
                    notifyEvent(NetworkEnums.Event.NETWORK_AVAILABLE);
                } else {
                    notifyEvent(NetworkEnums.Event.NETWORK_UNAVAILABLE);
                }
            } else {
                // In the same state, only a change of type while up counts, e.g. WIFI to MOBILE;
                // typeName is non-null here because available is true. Two down broadcasts in a
                // row report nothing.
                if (NetworkWatcher.this.available && !typeName.equals(NetworkWatcher.this.typeName)) {
                    NetworkWatcher.this.typeName = typeName;
                    notifyEvent(NetworkEnums.Event.NETWORK_CHANGE);
                }
            }
        }
    };

    final void notifyEvent(NetworkEnums.Event event) {
        if (listener != null) {
            listener.onNetworkEvent(event);
        }
        // Logs the type only for up events; the listener itself is optional.
        if (available) {
            DcLogger.log("network type changed to: " + typeName);
        }
    }

    public interface NetworkListener {
        void onNetworkEvent(NetworkEnums.Event event);
    }
}

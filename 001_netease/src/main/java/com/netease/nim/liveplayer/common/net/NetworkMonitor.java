/*
 * Tracks connectivity through the system connectivity broadcast, keeping the last seen connected
 * flag and network type name. register seeds that state from the active network before
 * subscribing, and unregister pairs with it on the same context. Each broadcast yields at most one
 * listener event: available or unavailable when the flag flips, or a type change while staying
 * connected.
 */
package com.netease.nim.liveplayer.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkMonitor {

	private NetworkListener listener;
	private Context context;
	private boolean connected;
	private String typeName;

	public NetworkMonitor(Context context, NetworkListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Also asks the system directly, so this can be true while the cached flag is false, for
	 * example before register runs.
	 */
	public boolean isConnected() {
		return this.connected || NetworkUtils.isConnected(context);
	}
	
	public String getTypeName() {
		return this.typeName;
	}

	public void register() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Seeding here means a broadcast that repeats the current state dispatches nothing.
			connected = info != null && info.isAvailable();
			typeName = connected ? info.getTypeName() : null;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public void unregister() {
		context.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				boolean connected = info != null && info.isAvailable();
				String typeName = connected ? info.getTypeName() : null;
				// Example: with cached true/"WIFI", a broadcast of true/"MOBILE" stores the new
				// type and sends NETWORK_CHANGE. A broadcast of false clears the type and sends
				// NETWORK_UNAVAILABLE.
				if (NetworkMonitor.this.connected != connected) {
					NetworkMonitor.this.connected = connected;
					NetworkMonitor.this.typeName = typeName;

					dispatchConnectivity(connected);
				} else if (NetworkMonitor.this.connected && !typeName.equals(NetworkMonitor.this.typeName)) {
					NetworkMonitor.this.typeName = typeName;

					dispatchEvent(NetworkEnums.Event.NETWORK_CHANGE);
				}
			}
		}
	};

	private void dispatchConnectivity(boolean connected) {
		if (connected) {
			dispatchEvent(NetworkEnums.Event.NETWORK_AVAILABLE);
		} else {
			dispatchEvent(NetworkEnums.Event.NETWORK_UNAVAILABLE);
		}
	}
	
	private void dispatchEvent(NetworkEnums.Event event) {
		// The fields are already updated by the receiver, so this logs the new type, and only
		// while connected.
		if (connected) {
			Log.i("player_net", "network type changed to " + typeName);
		}
		if (listener != null) {
			listener.onNetworkEvent(event);
		}
	}

	public interface NetworkListener {
		void onNetworkEvent(NetworkEnums.Event event);
	}
}

/*
 * Reports whether the active network is connected, using the context set by Utils.init. No active
 * network counts as not connected.
 */
package com.minetro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetConned() {
		ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

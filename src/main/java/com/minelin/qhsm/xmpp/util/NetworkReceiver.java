/*
 * Checks connectivity: checkNetwork asks ConnectivityManager for the active network and reports
 * whether it is connected, and onReceive shows a short toast whenever that check fails.
 */
package com.minelin.qhsm.xmpp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.minelin.qhsm.R;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action and extras are never read, so any broadcast this receiver gets
		// triggers the same check.
		if(!checkNetwork(context)) {
			Toast.makeText(context, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
		}
	}
	public static boolean checkNetwork(Context mContext) {

		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		if (mNetworkInfo != null) {
			// 判断网络是否连接
			return mNetworkInfo.isConnected();
		} else {
			return false;
		}

	}
}

/*
 * Watches connectivity broadcasts and asks HostManager to fetch hosts when the active network
 * changes in a way that matters, but only for an account with a jid or username. Two static fields
 * remember the last Wi-Fi SSID and network type across broadcasts, and checkNetworkStatus compares
 * each connected network against them. A missing or disconnected network leaves both fields
 * untouched.
 */
package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

public class NetworkStatusReceiver extends BroadcastReceiver {

	private static String lastWifiSsid = null;
	private static int lastNetworkType = 0;

	public static void checkNetworkStatus(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				// An empty remembered SSID or a different current SSID triggers a fetch with
				// argument 0. The SSID is then stored, so staying on the same Wi-Fi network does
				// not fetch again.
				if (TextUtils.isEmpty(lastWifiSsid) ||!lastWifiSsid.equals(CommonUtils.getWifiSsid(context))) {
					HostManager.fetchHosts(context, 0);
					lastWifiSsid = CommonUtils.getWifiSsid(context);
					MyLog.info("current wifi ssid=" + lastWifiSsid);
				}
			} else if (ConnectivityManager.TYPE_WIFI != info.getType()
					&& (System.currentTimeMillis() - PreferenceUtils.getLong2(context, "last_get_ips", 0L)) > 24 * 60 * 60 * 1000) {
				// Reached for a non-Wi-Fi connection only when more than 24*60*60*1000 =
				// 86,400,000 ms (one day) has passed since the stored last_get_ips time. A missing
				// value reads as 0, so the first such check fetches.
				HostManager.fetchHosts(context, 1);
			}
			// Only the log depends on this comparison; lastNetworkType is updated on every
			// connected check.
			if (lastNetworkType != info.getType()) {
				MyLog.warn("network connection changed, current network type:" + info);
			}
			lastNetworkType = info.getType();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(context);
		// No account, or an account with neither jid nor username, skips the network check
		// entirely.
		if (account != null && (!TextUtils.isEmpty(account.getJid()) || !TextUtils.isEmpty(account.getUsername()))) {
			checkNetworkStatus(context);
		}
	}
}

/*
 * Callback with no arguments, called as a ping notification.
 */
package com.duowan.mobile.xiaomi.media;

public interface PingListener {
	void onPing();
}

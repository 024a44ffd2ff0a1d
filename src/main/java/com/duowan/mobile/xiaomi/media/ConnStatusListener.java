/*
 * Callback that passes a source value and IPInfo when a connection's status changes.
 */
package com.duowan.mobile.xiaomi.media;

public interface ConnStatusListener {
	void onConnStatusChange(int from, IPInfo ipInfo);
}

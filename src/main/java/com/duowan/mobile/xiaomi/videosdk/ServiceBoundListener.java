/*
 * Has one method, so it can be given as a lambda or an anonymous class.
 */
package com.duowan.mobile.xiaomi.videosdk;

/**
 * Told when YYVideo has bound to its service.
 */
public interface ServiceBoundListener {
	void onServiceBound(boolean bound);
}

/*
 * Callback pair that reports when a load starts and when it finishes.
 */
package com.xiaomi.channel.sixin;

public interface LoadCallback {
	void onLoadStarted();

	void onLoadFinished();
}

/*
 * Callback told once whether a friend action succeeded.
 */
package com.xiaomi.channel.common.network.friend;

public interface ActionCallback {
	void onComplete(boolean PerformSucceeded);
}

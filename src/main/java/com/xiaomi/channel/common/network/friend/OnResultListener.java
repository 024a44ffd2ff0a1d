/*
 * Receives the integer result code of a finished friend request.
 */
package com.xiaomi.channel.common.network.friend;

public interface OnResultListener {
	void onResult(int code);
}

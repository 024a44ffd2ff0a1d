/*
 * Single-method callback that reports whether an asynchronous operation succeeded.
 */
package com.xiaomi.common;

public interface ResultCallback {
	void onResult(boolean success);
}

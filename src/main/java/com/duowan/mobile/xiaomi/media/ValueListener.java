/*
 * Callback that passes one int value, named from, to the implementer.
 */
package com.duowan.mobile.xiaomi.media;

public interface ValueListener {
	void onValue(int from);
}

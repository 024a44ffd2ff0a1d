/*
 * Callback that passes a single int index to the implementer.
 */
package com.duowan.mobile.xiaomi.media;

public interface IndexListener {
	void onIndex(int index);
}

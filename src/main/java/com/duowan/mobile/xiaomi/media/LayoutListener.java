/*
 * Callback that reports a layout change as the ints from, number, sn and layoutId.
 */
package com.duowan.mobile.xiaomi.media;

public interface LayoutListener {
	void onChange(int from, int number, int sn, int layoutId);
}

/*
 * Callback that hands an int array to the implementer in one call.
 */
package com.duowan.mobile.xiaomi.media;

public interface IntArrayListener {
	void onIntArray(int[] inta);
}

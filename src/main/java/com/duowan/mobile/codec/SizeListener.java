/*
 * Told the width and height the encoder has been set to.
 */
package com.duowan.mobile.codec;

public interface SizeListener {
	void onSizeChanged(int width, int height);
}

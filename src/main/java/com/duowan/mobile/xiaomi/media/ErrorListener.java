/*
 * Callback with no arguments that signals an error to the implementer.
 */
package com.duowan.mobile.xiaomi.media;

public interface ErrorListener {
	void onError();
}

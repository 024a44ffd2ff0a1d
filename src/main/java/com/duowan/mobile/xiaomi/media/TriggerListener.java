/*
 * Callback with no arguments, fired as a trigger notification.
 */
package com.duowan.mobile.xiaomi.media;

public interface TriggerListener {
	void onTrigger();
}

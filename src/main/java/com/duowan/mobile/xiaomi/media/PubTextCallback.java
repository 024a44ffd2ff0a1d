/*
 * Callback that receives a single MediaProto.PubText message.
 */
package com.duowan.mobile.xiaomi.media;

public interface PubTextCallback {
	void onPubText(MediaProto.PubText pubText);
}

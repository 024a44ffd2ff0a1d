/*
 * Callback that receives a MediaProto.PubText message together with a from value.
 */
package com.duowan.mobile.xiaomi.media;

public interface PubTextListener {
	void onPubText(int from, MediaProto.PubText pubText);
}

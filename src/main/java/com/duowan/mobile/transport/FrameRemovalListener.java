/*
 * Callback for SendWindow, which reports each frame it releases from its window.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.net.TransportPacket;

public interface FrameRemovalListener {
	void onFrameDropped(TransportPacket frame);
}

package com.duowan.mobile.transport;

import com.duowan.mobile.net.Packet2;

/**
 * Notified for every entry that leaves the window, whether it was acknowledged, delayed or
 * dropped.
 */
public interface FrameRemovalListener {
	void onFrameDropped(Packet2 frame);
}

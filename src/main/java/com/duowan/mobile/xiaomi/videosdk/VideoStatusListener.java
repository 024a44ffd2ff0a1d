/*
 * Each status arrives as a bare int, with no further data attached.
 */
package com.duowan.mobile.xiaomi.videosdk;

/**
 * Receives the video SDK's status codes (network, camera, first frame, P2P events).
 */
public interface VideoStatusListener {
	void onStatusChanged(int status);
}

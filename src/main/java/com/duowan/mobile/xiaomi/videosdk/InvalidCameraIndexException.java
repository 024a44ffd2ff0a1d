/*
 * A checked exception with no message or cause; only its type carries the meaning.
 */
package com.duowan.mobile.xiaomi.videosdk;

/**
 * Thrown when a camera cannot be opened by the index asked for; callers then try camera 0.
 */
public class InvalidCameraIndexException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidCameraIndexException() {
		super();
	}
}

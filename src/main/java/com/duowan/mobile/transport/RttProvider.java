/*
 * Supplies the send-window value SendWindow uses as its resend timeout in milliseconds.
 */
package com.duowan.mobile.transport;

public interface RttProvider {
	public int getSendWindow();
}

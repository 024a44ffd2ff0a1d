/*
 * Callback set for status, event, event-with-text and counter reports, each tagged with a from
 * value.
 */
package com.duowan.mobile.xiaomi.media;

public interface ReportListener {
	void onStatus(int from, int status);
	void onEvent(int from, int newEvent, int data);
	void onEventText(int from, int newEvent, int data, String extra);
	void onCounter(int from, int counter);
}

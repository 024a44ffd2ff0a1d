/*
 * SelectorLoop's record per channel: the channel, accumulated interest ops and current key.
 */
package com.duowan.mobile.transport;

import java.nio.channels.SelectionKey;

class RunnableInfo {
	NetChannel runnable;
	int events;
	SelectionKey key;
}

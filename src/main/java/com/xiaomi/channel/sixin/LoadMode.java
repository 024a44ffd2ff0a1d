/*
 * Selects the time window LoadMessagesTask requests and how it merges the reply.
 */
package com.xiaomi.channel.sixin;

public enum LoadMode {
	FIRST,
	REFRESH,
	BEFORE
}

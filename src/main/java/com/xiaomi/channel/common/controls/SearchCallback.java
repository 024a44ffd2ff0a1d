/*
 * Receives a search reply body, possibly null, together with the query that reply answers.
 */
package com.xiaomi.channel.common.controls;

abstract interface SearchCallback {
	public abstract void onSearchResult(String paramString1,
			String paramString2);
}

/*
 * Callback that reports a changed array of uids tagged with a from value.
 */
package com.duowan.mobile.xiaomi.media;

public interface UidListListener {
	void onChange(int from, int[] arrayOfUid);
}

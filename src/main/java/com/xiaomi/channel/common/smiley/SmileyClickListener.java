/*
 * Callback that the adapter's cells invoke with the tapped smiley.
 */
package com.xiaomi.channel.common.smiley;

import com.xiaomi.channel.common.smiley.model.SmileyPack;

public interface SmileyClickListener {
	void onSmileyClick(SmileyPack smiley);
}

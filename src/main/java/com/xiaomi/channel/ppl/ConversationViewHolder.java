/*
 * Holds one conversation row's views, found once when PPLConversationAdapter inflates the row and
 * kept as its tag so recycled rows are refilled without lookups.
 */
package com.xiaomi.channel.ppl;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.channel.ui.ScaleableAudioPlayLayout;

class ConversationViewHolder {
	final PPLConversationAdapter adapter;
	ScaleableAudioPlayLayout audioPlayLayout;
	TextView infoView;
	TextView timeView;
	View audioView;
	CheckBox checkBox;
	TextView unreadCountView;
	
	ConversationViewHolder(final PPLConversationAdapter adapter) {
		this.adapter = adapter;
	}
}

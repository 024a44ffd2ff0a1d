/*
 * On a tap of a message row, passes the message to the row's updateAudio when the message has an
 * attachment.
 */
package com.xiaomi.channel.sixin;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.ui.SixinMessageListItem;

class MessageItemClickListener implements AdapterView.OnItemClickListener{
	final SixinComposeActivity activity;

	MessageItemClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Views that are not SixinMessageListItem are ignored. The tap position is shifted by the
		// header count to index messages.
		if(view instanceof SixinMessageListItem) {
			SixinMessage item = (SixinMessage) this.activity.messages.get(position - this.activity.listView.getHeaderViewsCount());
			SixinMessageListItem messageListItem = (SixinMessageListItem) view;
			if(item.attachment != null) {
				messageListItem.updateAudio(item);
			}
		}
	}
}

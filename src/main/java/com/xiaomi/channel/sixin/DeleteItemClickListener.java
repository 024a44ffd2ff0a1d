/*
 * Positive-button handler for deleting one message chosen from the compose list's context menu.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
	final SixinComposeActivity activity;
	final AdapterView.AdapterContextMenuInfo info;
	final SixinMessage item;

	DeleteItemClickListener(SixinComposeActivity activity, AdapterView.AdapterContextMenuInfo info, SixinMessage item) {
		this.activity = activity;
		this.info = info;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Menu positions include list header views, so the header count is subtracted to index
		// messages; e.g. position 3 with one header gives messages[2].
		SixinMessage message = (SixinMessage) activity.messages.get(info.position - activity.listView.getHeaderViewsCount());
		// A read message is only dropped from the local list. An unread one goes to
		// SixinManager.deleteMessage, using the item given at construction.
		if(message.isRead) {
			activity.messages.remove(message);
			activity.notifyDataChanged();
			Toast.makeText(activity.context, activity.context.getString(R.string.sixin_delete_tips), Toast.LENGTH_SHORT).show();
		} else {
			SixinManager.getInstance().deleteMessage(activity.context, activity.targetId, this.item);
		}
	}
}

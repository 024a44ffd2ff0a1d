/*
 * Sends the typed text as a new message through SixinManager.resendMessage. When the buddy is null
 * or missing from BuddyCache, it shows a toast naming the target instead.
 */
package com.xiaomi.channel.sixin;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class SendClickListener implements View.OnClickListener {
	final SixinComposeActivity activity;

	SendClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// When sending is blocked, the input field keeps its text, since it is only cleared on the
		// send path.
		if(activity.buddy != null && BuddyCache.containsId(activity.buddy.rowId)) {
			String text = this.activity.inputEdit.getText().toString();
			SixinMessage message = new SixinMessage();
			message.msgType = 0;
			message.resource = activity.buddy.bindValues;
			message.targetId = activity.targetId;
			message.createdTime = System.currentTimeMillis();
			// The field is cleared after its text is read. SmileyParser then converts smiley
			// symbols in that text before it is stored in msg.
			activity.inputEdit.setText("");
			message.msg = SmileyParser.getInstance().replaceSymbols(text, 1).toString();
			// loadMode is switched to REFRESH before the send starts.
			activity.loadMode = LoadMode.REFRESH;
			SixinManager.getInstance().resendMessage(activity.context, message);
			MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2266);
		} else {
			String tips = String.format(activity.getString(R.string.sixin_sb_is_deleting), activity.targetName);
			Toast.makeText(activity.context, tips, Toast.LENGTH_SHORT).show();
		}

	}
}

/*
 * Handles the button that either removes the partner as a friend or sends a friend request,
 * depending on SixinComposeActivity.isFriend. Offline, it only shows a toast. For a friend, it
 * opens a confirmation dialog whose positive button runs ConfirmDeleteListener. Otherwise it
 * starts a task chosen by buddyType and tells the activity the request was sent.
 */
package com.xiaomi.channel.sixin;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.network.friend.AddFriendTask;
import com.xiaomi.channel.common.network.friend.FriendActionTask;
import com.xiaomi.channel.common.network.friend.FriendStatus;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class DeleteChatClickListener implements View.OnClickListener {
	final SixinComposeActivity activity;

	DeleteChatClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(!CommonUtils.isNetworkAvailable(this.activity)) {
			Toast.makeText(this.activity, R.string.search_fri_failed_network, Toast.LENGTH_SHORT).show();
		} else if(this.activity.isFriend) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setMessage(R.string.sixin_dialog_delete_sb);
			builder.setPositiveButton(R.string.sixin_confirm, new ConfirmDeleteListener(this));
			builder.setNegativeButton(R.string.name_card_cancel_btn_msg, null);
			builder.show();
		} else {
			FriendStatus.changed = true;
			// Only buddy types 16 and 7 start a task: 16 runs FriendActionTask on the account id,
			// and 7 runs AddFriendTask on targetId. For any other type no task runs, yet
			// onFriendRequestSent and the statistic still run.
			if(16 == this.activity.buddy.buddyType) {
				AsyncTaskUtils.executeTask(new FriendActionTask(this.activity.buddy.accountId, 0, null, this.activity), new Boolean[0]);
			} else if(7 == this.activity.buddy.buddyType) {
				AsyncTaskUtils.executeTask(new AddFriendTask(this.activity, this.activity.targetId, "", "f", this.activity.buddy.buddyType), new String[0]);
			}

			this.activity.onFriendRequestSent();
			MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2261);
		}
	}
}

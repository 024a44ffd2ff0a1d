/*
 * In the background, checks whether the owner has the "SINA_WEIBO" external id bound. If that
 * check fails, it re-syncs the owner's buddy detail through BuddySyncer and checks again. An
 * unbound result shows a dialog whose set-now button opens the binding screen through
 * WeiboDialogClickListener.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel_mface.R;

class ComposeMessageWeiboAsyncTask extends
		AsyncTask<Void, Void, Boolean> {
	final ComposeMessageActivity activity;

	ComposeMessageWeiboAsyncTask(ComposeMessageActivity $activity) {
		activity = $activity;
	}

	protected Boolean checkWeiboBound(Void... args) {
		BuddyEntryDetail detail = WifiMessage$Buddy.getOwnerDetailFromContext(activity);
		if (detail.entry.getExternalIdSettings().isBound("SINA_WEIBO")) {
			return true;
		}

		BuddyEntryDetail buddy = WifiMessage$Buddy.getDetailByAccount(
				XiaoMiAccount.getInstance(activity).getBareJid(),
				activity);

		// keepSuperJid is passed as false only when the buddy's type is 5.
		boolean keepSuperJid = true;
		if (buddy.entry.buddyType == 5) {
			keepSuperJid = false;
		}
		BuddySyncer.fetchBuddyDetailDefault(buddy.entry, buddy.timestamp, keepSuperJid);

		if (detail.entry.getExternalIdSettings().isBound(
				"SINA_WEIBO")) {
			return true;
		}

		return false;
	}

	protected void showWeiboDialog(Boolean exist) {
		// Only an unbound result shows the dialog. The positive button is labelled cancel and has
		// no listener, so it just closes the dialog.
		if (!exist) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.weibo_audio)
					.setMessage(R.string.audio_weibo_tips)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.set_now,
							new WeiboDialogClickListener(this)).show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		return checkWeiboBound(args);
	}

	@Override
	protected void onPostExecute(Boolean exist) {
		showWeiboDialog(exist);
	}
}

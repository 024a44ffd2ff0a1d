package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.utils.JIDUtils;

/**
 * Fetches the details of a post's author who is not a local buddy, then shows them in the header,
 * or closes the screen when the fetch returns nothing.
 */
class WallAuthorLoadTask extends AsyncTask<Void, Void, BuddyEntryDetail> {

	final WallDetailActivity activity;

	WallAuthorLoadTask(WallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected BuddyEntryDetail doInBackground(Void... params) {
		return (BuddyEntryDetail) BuddyDetailFetcher.fetchBuddyDetail(new BuddyEntry(JIDUtils.toJid(activity.wallItem.posterUuid)), 0, false).first;
	}

	@Override
	protected void onPostExecute(BuddyEntryDetail result) {
		if (result == null) {
			activity.setResultIntent();
			activity.finish();
			return;
		}
		activity.authorDetail = result;
		activity.refreshHeader();
	}
}

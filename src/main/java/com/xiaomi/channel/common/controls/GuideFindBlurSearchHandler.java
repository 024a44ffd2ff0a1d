package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.network.NetworkEndpoints;

class GuideFindBlurSearchHandler extends Handler {
	final GuideFindBlurActivity activity ;

	GuideFindBlurSearchHandler(GuideFindBlurActivity paramGuideFindBlurActivity) {
		this.activity = paramGuideFindBlurActivity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		this.activity.loading = false;

		PageLoader localPageLoader = new PageLoader();
		String str = this.activity.mode == 1 ? NetworkEndpoints.searchSchoolsUrl
				: NetworkEndpoints.searchCorporationsUrl;
		// The request carries lastQuery, page as the running offset, initials, and the activity's
		// search callback, which receives the reply.
		localPageLoader.prepare(this.activity, str, this.activity.lastQuery,
				this.activity.page, this.activity.initials,
				this.activity.searchCallback, 1);
		localPageLoader.load();
	}
}

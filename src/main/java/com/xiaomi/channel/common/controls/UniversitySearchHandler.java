/*
 * Starts one university search per message 1, fetching the page at the current offset for the
 * layout's keyword.
 */
package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.network.NetworkEndpoints;

class UniversitySearchHandler extends Handler {
	final GuideFindUniversityFrisLayout layout;

	UniversitySearchHandler(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		// hasMore marks a search in flight. It is set here and cleared by
		// UniversitySearchCallback, so any message arriving in between is ignored.
		if (this.layout.hasMore)
			return;

		this.layout.hasMore = true;
		this.layout.loading = false;

		PageLoader localPageLoader = new PageLoader();
		localPageLoader.prepare(this.layout.activity,
				NetworkEndpoints.searchSchoolsUrl, this.layout.keyWord,
				this.layout.page, "u", this.layout.dataSource, 1);
		localPageLoader.load();
	}
}

/*
 * Loads further university results as the user scrolls to the end of the list.
 */
package com.xiaomi.channel.common.controls;

import android.widget.AbsListView;

import com.xiaomi.channel.common.network.NetworkEndpoints;

class UniversityScrollListener implements AbsListView.OnScrollListener {
	final GuideFindUniversityFrisLayout layout;

	UniversityScrollListener(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
	}

	@Override
	public void onScroll(AbsListView paramAbsListView,
			int paramInt1, int paramInt2, int paramInt3) {
		// load the next page once the last row becomes visible
		if (this.layout.items.size() < this.layout.totalCount && paramInt1 + paramInt2 >= paramInt3) {
			// items.size() doubles as the offset. For example, with 20 items and 21 rows, first
			// visible 12 plus 9 visible reaches 21, so offset 20 is requested while fewer than
			// totalCount are loaded.
			this.layout.loadPage(NetworkEndpoints.searchSchoolsUrl,
					this.layout.keyWord, this.layout.items.size(), "u", this.layout.dataSource);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView,
			int paramInt) {
	}
}

/*
 * Opens page 4 of the activity for the tapped university, passing its name under the key
 * university.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class UniversityItemClickListener implements AdapterView.OnItemClickListener {
	final GuideFindUniversityFrisLayout layout;

	UniversityItemClickListener(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		// After header views are subtracted, a position at or past the item count is the footer
		// row. It is ignored, so getItem is never called for it.
		if (paramInt - this.layout.listView.getHeaderViewsCount() >= this.layout.items.size()) {
			return;
		} else {
			String str = (String) this.layout.listView.getAdapter().getItem(
					paramInt);
			HashMap<String, Object> localHashMap = new HashMap<String, Object>();
			localHashMap.put("university", str);

			this.layout.activity.showPage(
					4, localHashMap, "");

		}

	}
}

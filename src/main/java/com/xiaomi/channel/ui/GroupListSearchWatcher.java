/*
 * Follows the group search text on each change. Null or empty text calls switchAdapter(false); any
 * other text calls switchAdapter(true) and then passes the text to mListAdapter.applyFilter. The
 * before and after callbacks do nothing.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class GroupListSearchWatcher implements TextWatcher {
	final GroupListActivity activity;

	GroupListSearchWatcher(GroupListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String filter;
		if (TextUtils.isEmpty(s)) {
			filter = "";
		} else {
			filter = s.toString();
		}

		if (TextUtils.isEmpty(filter)) {
			activity.switchAdapter(false);
		} else {
			activity.switchAdapter(true);
			activity.mListAdapter.applyFilter(filter);
		}
	}
}

/*
 * Forwards list item clicks to the row view itself. Only PPLComposeListItemLL rows react: each
 * receives the ComposeItemData cached in the activity's adapter under the clicked item's id, and
 * other views are ignored.
 */
package com.xiaomi.channel.ppl;

import android.view.View;
import android.widget.AdapterView;

class ComposeItemClickListener implements AdapterView.OnItemClickListener {
	final PPLComposeActivity activity;

	ComposeItemClickListener(PPLComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view instanceof PPLComposeListItemLL) {
			ComposeItemData itemData = (ComposeItemData) activity.adapter.getItemCache().get(id);
			((PPLComposeListItemLL) view).onItemClick(itemData);
		}
	}
}

/*
 * Adds a report item to the message list's context menu for messages whose type column is 23 or 28
 * and whose column 1 ends with "1". The pressed list position is mapped onto messageCursor, which
 * the list shows in reverse order.
 */
package com.xiaomi.channel.ppl;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel_mface.R;

class ReportContextMenuListener implements View.OnCreateContextMenuListener {
	final PPLComposeActivity activity;

	ReportContextMenuListener(PPLComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (view == activity.listView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// When a show-more row sits at the top, every list position moves down by one.
			int position = (activity.adapter.isShowMore() ? info.position - 1 : info.position);
			if (position < activity.messageCursor.getCount() && position >= 0) {
				// The list shows the cursor reversed: with 10 rows, list position 0 reads cursor
				// row 9.
				if (activity.messageCursor.moveToPosition((activity.messageCursor.getCount() - 1) - position)) {
					int messageType = activity.messageCursor.getInt(9);
					boolean endsWithOne = activity.messageCursor.getString(1).endsWith("1");
					if ((messageType == 23 || messageType == 28) && endsWithOne) {
						menu.add(0, 1, 0, R.string.report);
					}

				}

			}
		}
	}
}

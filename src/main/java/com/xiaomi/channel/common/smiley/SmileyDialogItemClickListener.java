/*
 * Handles a tap in a smiley grid. It reads the edit text, the smiley names, the manager, the
 * statistics base and the dialog from the shared TabClickListener, so all of these must be set on
 * that listener before the first click arrives.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.StatisticUtils;

/**
 * Called when user clicks a smiley
 */
class SmileyDialogItemClickListener implements AdapterView.OnItemClickListener {
	final TabClickListener tabListener;

	SmileyDialogItemClickListener(TabClickListener listener) {
		tabListener = listener;
	}

	/**
	 * Inserts the chosen smiley at the cursor, records a statistic and closes the dialog.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The smiley is inserted at the selection start and does not replace a selected range, so
		// any selected text stays after the new smiley.
		int start = tabListener.editText.getSelectionStart();
		tabListener.editText.getText().insert(
				start,
				tabListener.manager.toSmileySpannable(parent.getContext(), tabListener.names[position],
						tabListener.editText.getTextSize(), false));

		// Statistic id is the tab's base offset plus the position, e.g. base 100 and position 3
		// gives 103.
		StatisticUtils.recordStatistic(AppGlobals.getApplication(), tabListener.tabOffset + position);
		tabListener.dialog.dismiss();
	}
}

/*
 * Switches the adapter between all-selected and not. It calls endReset when every message is
 * selected, otherwise beginReset. In both cases it then refreshes the activity's selection state.
 */
package com.xiaomi.channel.ui.bigGroup;

class ToggleSelectClickListener implements android.view.View.OnClickListener {
	final MucComposeMessageActivity activity;

	ToggleSelectClickListener(final MucComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(android.view.View v) {
		if (activity.messageAdapter.isAllSelected()) {
			activity.messageAdapter.endReset();
		} else {
			activity.messageAdapter.beginReset();
		}
		activity.updateSelectionState();
	}
}

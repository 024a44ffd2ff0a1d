/*
 * Keeps the adapter's checkedIds in step with a row's checkbox. With no refresh pending,
 * checkedIds lists the checked rows. While refreshPending is set, it lists the rows the user
 * unchecked, and getSelectedIds returns everything else. After each change the activity updates
 * its selection UI.
 */
package com.xiaomi.channel.ppl;

import android.widget.CompoundButton;

class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PPLComposeAdapter adapter;
	final long messageId;
	
	SelectionCheckListener( final PPLComposeAdapter a,
			final long id) {
		this.adapter = a;
		
		this.messageId = id;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 现在选中的项 实际上是 刷新后不显示的项
		// 反之，则显示的项						
		if (isChecked && !adapter.refreshPending || !isChecked && adapter.refreshPending) {
			// Example: with refreshPending true, unchecking row 42 adds 42 here, and checking it
			// again removes it below.
			adapter.checkedIds.add(messageId);	
		} else {
			adapter.checkedIds.remove(messageId);
		}
		adapter.activity.updateSelectionUi();
	}
}

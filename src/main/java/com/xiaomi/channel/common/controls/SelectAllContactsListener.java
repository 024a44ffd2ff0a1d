/*
 * Selects or deselects every contact. The selected list is always cleared first. When the box is
 * checked, the list is refilled with one ResultUnit per cursor row, and then the count and the
 * list are refreshed.
 */
package com.xiaomi.channel.common.controls;

import android.database.Cursor;
import android.widget.CompoundButton;

import com.xiaomi.channel.common.utils.PreferenceUtils;

class SelectAllContactsListener implements CompoundButton.OnCheckedChangeListener {

	final PhoneContactsListActivity activity;

	SelectAllContactsListener(PhoneContactsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.selectedUnits.clear();
		if (isChecked) {
			Cursor cursor = activity.adapter.getCursor();
			// Walks the adapter's cursor from the first row until it is past the end, reading
			// column 1 as the phone and column 2 as the name, the same columns bindView uses.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PhoneContactsListActivity.ResultUnit ru = new PhoneContactsListActivity.ResultUnit();
				ru.phone = cursor.getString(1);
				ru.name = cursor.getString(2);
				activity.selectedUnits.add(ru);
				cursor.moveToNext();
			}
			// Rewinds the cursor so it is left at the first row after the scan.
			cursor.moveToFirst();
		} else {
			// Unchecking also stores un_selected_all as true in preferences.
			PreferenceUtils.putBoolean2(activity, "un_selected_all", true);
		}
		activity.updateSelectedCount();
		activity.adapter.notifyDataSetChanged();
	}
}

/*
 * Reloads the full contact list on click: it queries with the arguments 0 and null, swaps the new
 * cursor into the adapter, and then lets the activity react to the change.
 */
package com.xiaomi.channel.common.controls;

import android.database.Cursor;
import android.view.View;

class ContactsReloadListener implements View.OnClickListener {

	final PhoneContactsListActivity activity;

	ContactsReloadListener(PhoneContactsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Cursor cursor = activity.queryCursor(0, null);
		activity.adapter.changeCursor(cursor);
		activity.onCursorChanged();
	}
}

/*
 * Applies a flags broadcast to the settings activity's cached entry: it overwrites the flags of
 * the first setting for the broadcast snsType, swaps that setting back into the external-id map,
 * writes the map's string form back to the entry and refreshes the checkboxes.
 */
package com.xiaomi.channel.common.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;

class SnsFlagsReceiver extends BroadcastReceiver {
	final SnsSettingsActivity activity;

	SnsFlagsReceiver(SnsSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.xiaomi.channel.common.SNS_SET_FLAGS".equalsIgnoreCase(intent.getAction())) {
			String snsType = intent.getStringExtra(SnsUtils.SNS_TYPE);
			// A missing extra reads as 0, so no flags are set.
			int flags = intent.getIntExtra("SNS_FLAGS", 0);
			ExternalIdMap idMap = this.activity.entryDetail.entry.getExternalIdSettings();
			// Broadcasts for a type with no stored setting are ignored.
			if (idMap.hasSettings(snsType)) {
				BuddyEntry.ExternalIdSetting idSetting = idMap.get(snsType).get(0);
				idSetting.flags = flags;
				idMap.removeSetting(snsType, idSetting.contactValue);
				idMap.addSetting(idSetting);
				String externalIds = idMap.toString();
				this.activity.entryDetail.entry.setExternalIds(externalIds);
				this.activity.refreshSettings();
			}
		}
	}
}

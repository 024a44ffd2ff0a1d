/*
 * Keeps a group's stored flags and the activity's notificationsMuted field in step with a toggle.
 * It does a read-modify-write on the row's flags, touching only value 2.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

import com.xiaomi.channel.providers.WifiMessage$Buddy;

public class ToggleFlagListener implements CompoundButton.OnCheckedChangeListener {

    final GroupManagerActivity activity;
    
    ToggleFlagListener(GroupManagerActivity ctx) { this.activity = ctx; }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	int flag;
        // Unchecked sets value 2 in the flags. Because the value is ORed in, the rest of the flags
        // stay as they were.
        if (!isChecked) {
            flag = WifiMessage$Buddy.getFlagsById(activity.groupEntry.rowId, activity) | 2;
        } else {
            // Checked clears bit 2.
            flag = WifiMessage$Buddy.getFlagsById(activity.groupEntry.rowId, activity) & ~2;
        }
        WifiMessage$Buddy.setFlagsById(activity.groupEntry.rowId, flag, activity);
        // The in-memory field is written after the stored flags and holds the checked state as it
        // stands.
        activity.notificationsMuted =  isChecked;
    }
    
}

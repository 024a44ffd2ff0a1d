/*
 * Dialog click listener that opens the bind-access screen for email binding of a given buddy.
 */
package com.xiaomi.channel;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.controls.BindAccessActivity;
import com.xiaomi.channel.common.data.BuddyEntry;

class EmailBindClickListener implements DialogInterface.OnClickListener {

    final BuddyEntry entry;
    final VersionManager manager;

    EmailBindClickListener(VersionManager manager, BuddyEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface d, int m) {
        // Ignores which button was pressed; any click starts the activity with type "EM" and the
        // buddy entry as extras, using the version manager's context.
        Intent intent = new Intent(manager.context, BindAccessActivity.class);
        intent.putExtra("ext_type", "EM");
        intent.putExtra("ext_entry", entry);
        manager.context.startActivity(intent);
    }
}

/*
 * Holds the dialog, an optional external id setting and a buddy entry, all fixed at construction.
 * A click turns them into extras on an intent for BindAccessActivity and starts it; setting may be
 * null, while entry is put as given.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.BindAccessActivity;
import com.xiaomi.channel.common.data.BuddyEntry;

class LogoffBindAccessClickListener implements View.OnClickListener {
    final LogoffDialog dialog;
    final BuddyEntry.ExternalIdSetting setting;
    final BuddyEntry entry;

    LogoffBindAccessClickListener(LogoffDialog dialog, BuddyEntry.ExternalIdSetting setting, BuddyEntry entry) {
        this.dialog = dialog;
        this.setting = setting;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        // Starts the bind screen with type "EM" and the buddy entry attached.
        Intent intent = new Intent(dialog.context, BindAccessActivity.class);
        intent.putExtra("ext_type", "EM");
        // With no setting the "ext_id" extra is left out, so the target gets no id at all rather
        // than a null one.
        if (setting != null)
            intent.putExtra("ext_id", setting.contactValue);
        intent.putExtra("ext_entry", entry);
        // The activity is started from dialog.context, not from the clicked view's context.
        dialog.context.startActivity(intent);
    }
}

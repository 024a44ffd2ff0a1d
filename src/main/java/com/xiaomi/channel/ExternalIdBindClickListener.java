/*
 * Dialog click listener that opens the bind-access screen for a buddy and also passes the contact
 * value of one external-ID setting.
 */
package com.xiaomi.channel;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.controls.BindAccessActivity;
import com.xiaomi.channel.common.data.BuddyEntry;

class ExternalIdBindClickListener implements DialogInterface.OnClickListener {

    final VersionManager manager;
    final BuddyEntry.ExternalIdSetting setting;
    final BuddyEntry entry;

    ExternalIdBindClickListener(VersionManager manager, BuddyEntry.ExternalIdSetting setting, BuddyEntry entry) {
        this.manager = manager;
        this.setting = setting;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface d, int m) {
        Intent intent = new Intent(manager.context, BindAccessActivity.class);
        intent.putExtra("ext_type", "EM");
        // Unlike the email listener, this adds the setting's contact value as "ext_id"; the type
        // extra is still "EM", and the clicked button is ignored.
        intent.putExtra("ext_id", setting.contactValue);
        intent.putExtra("ext_entry", entry);
        manager.context.startActivity(intent);
    }
}

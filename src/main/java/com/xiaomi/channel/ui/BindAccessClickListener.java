/*
 * Opens BindAccessActivity for the signed-in user's own buddy entry, with the external-id type
 * fixed to "EM". When that entry already has at least one "EM" setting, the first setting's
 * contact value is passed along as the current external id.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.BindAccessActivity;
import com.xiaomi.channel.common.data.BuddyEntry;

/**
 * Listener for on bind access line clicked.
 */
class BindAccessClickListener implements View.OnClickListener {
    final XMTabActivity activity;

    BindAccessClickListener(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finds the signed-in user's own entry by looking up the bare JID of the current account.
        BuddyEntry buddy = BuddyCache.getByAccount(
                XiaoMiAccount.getInstance(activity).getBareJid(), activity);
        Intent bindAccessIntent = new Intent(activity,BindAccessActivity.class);
        bindAccessIntent.putExtra("ext_type",
                "EM");
        // All three checks must pass before reading index 0; a missing map, missing key or empty
        // list leaves "ext_id" out of the intent.
        if (buddy.getExternalIdSettings() != null
                && buddy.getExternalIdSettings().get(
                        "EM") != null
                && buddy.getExternalIdSettings().get(
                        "EM").size() > 0) {
            String extId = (buddy.getExternalIdSettings().get(
                    "EM").get(0).contactValue);
            bindAccessIntent.putExtra("ext_id", extId);
        }
        // The whole entry goes along too, so the next screen gets the user's data without a second
        // lookup.
        bindAccessIntent.putExtra("ext_entry", buddy);
        activity.startActivity(bindAccessIntent);
    }

}

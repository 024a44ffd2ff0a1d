/*
 * Opens the name card of the blacklisted buddy whose row was tapped, passing that buddy's account
 * id under "account".
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;

class BlacklistItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final BlacklistManagementActivity activity;

    BlacklistItemClickListener(BlacklistManagementActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on header views are ignored, since they come before the buddy rows.
        if (position < activity.getBuddyListView().getHeaderViewsCount())
            return;
        // The cursor index leaves out headers: with one header, position 3 reads entry 2. A null
        // entry starts nothing.
        BuddyEntry buddyentry = activity.buddyCursor.getBuddyEntry(position - activity.getBuddyListView().getHeaderViewsCount());
        if (buddyentry != null) {
            Intent intent = new Intent(activity, NameCardActivity.class);
            intent.putExtra("account", buddyentry.accountId);
            activity.startActivity(intent);
        }
    }

}

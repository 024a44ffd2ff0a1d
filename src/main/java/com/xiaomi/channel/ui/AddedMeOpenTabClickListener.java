/*
 * Click handler that opens XMTabActivity from AddedMeListActivity, passing 0 in the start_activity
 * extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class AddedMeOpenTabClickListener implements View.OnClickListener {
    final AddedMeListActivity activity;

    AddedMeOpenTabClickListener(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent newIntent = new Intent(activity, XMTabActivity.class);
        newIntent.putExtra("start_activity", 0);

        activity.startActivity(newIntent);
    }
}

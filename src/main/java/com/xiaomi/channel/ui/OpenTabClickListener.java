/*
 * Opens XMTabActivity from the added-by-me list, passing 0 in the start_activity extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class OpenTabClickListener implements View.OnClickListener {
    final AddedByMeListActivity activity;

    OpenTabClickListener(AddedByMeListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity, XMTabActivity.class);
        intent.putExtra("start_activity", 0);
        this.activity.startActivity(intent);
    }
}

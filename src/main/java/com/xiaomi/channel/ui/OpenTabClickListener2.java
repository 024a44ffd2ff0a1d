package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class OpenTabClickListener2 implements View.OnClickListener {
    final AddedMeListActivity activity;

    OpenTabClickListener2(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent newIntent = new Intent(activity, XMTabActivity.class);
        newIntent.putExtra("start_activity", 0);

        activity.startActivity(newIntent);
    }
}

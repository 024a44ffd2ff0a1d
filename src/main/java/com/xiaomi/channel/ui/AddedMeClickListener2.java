package com.xiaomi.channel.ui;

import android.view.View;

class AddedMeClickListener2 implements View.OnClickListener {
    final AddedMeListActivity activity;

    AddedMeClickListener2(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any click on the bound view shows the search bar.
        activity.showSearchBar();
    }
}

/*
 * Click handler for each image page of the introduction; it advances the activity's pager by one
 * page.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class UpgradeNextClickListener implements View.OnClickListener {
    final UpgradePagerAdapter adapter;

    UpgradeNextClickListener(UpgradePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.pager.nextPage();
    }
}

/*
 * Enter button on the last introduction page; it finishes the activity that hosts the pager
 * adapter.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class UpgradeEnterClickListener implements View.OnClickListener {
    final UpgradePagerAdapter adapter;

    UpgradeEnterClickListener(UpgradePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.finish();
    }
}

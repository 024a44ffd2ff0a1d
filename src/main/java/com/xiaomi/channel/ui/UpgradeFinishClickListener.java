/*
 * Click handler for the whole last introduction page, which likewise just finishes the hosting
 * activity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class UpgradeFinishClickListener implements View.OnClickListener {
    final UpgradePagerAdapter adapter;

    UpgradeFinishClickListener(UpgradePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.finish();
    }
}

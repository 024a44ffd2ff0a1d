/*
 * Opens the upgrade screen for a result. MibaUpgradeActivity.BUILD_CHANNEL is the request code,
 * which lets the adapter's activity tell this result apart in onActivityResult.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.ui.MibaUpgradeActivity;

class UpgradeClickListener implements View.OnClickListener {
    final MiWorldOpenAppAdapter adapter;

    UpgradeClickListener(MiWorldOpenAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, MibaUpgradeActivity.class);
        adapter.activity.startActivityForResult(intent, MibaUpgradeActivity.BUILD_CHANNEL);
    }
}

/*
 * Runs when the trailing add-app cell is clicked. It records the action, then shows a toast if the
 * SD card is unavailable. Otherwise it opens OpenAppListInfoActivity directly, or, when
 * OpenAppManager's failure preference is set, starts an AppListLoadTask built with this listener
 * and the adapter's context.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.ui.OpenAppListInfoActivity;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

/**
 * Handles the "add app" cell; it needs the SD card, and if the last app list fetch failed it
 * fetches the list again before opening it.
 */
class MiWorldAddAppClickListener implements View.OnClickListener {
    final MiWorldOpenAppAdapter adapter;

    MiWorldAddAppClickListener(MiWorldOpenAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Recorded before the SD card check, so the click is counted even when the toast stops it.
        MiliaoStatistic.recordAction(adapter.activity, 2143);
        if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.app_need_sdcard_to_add), Toast.LENGTH_SHORT).show();
        } else {
            // When the failure flag is set, the list is refetched first and the activity opens
            // once the fetch completes.
            if (MLPreferenceUtils.getBoolean(adapter.getContext(), OpenAppManager.failedPrefKey)) {
                AppListLoadTask task = new AppListLoadTask(this, adapter.getContext());
                task.execute();
            } else {
                Intent intent = new Intent(adapter.activity, OpenAppListInfoActivity.class);
                intent.putExtra("center_type", 103);
                adapter.activity.startActivity(intent);
            }
        }
    }
}

/*
 * Handles the GIF entry of the wall's add menu. It logs the action and closes the menu. Then it
 * either warns about storage or the camera with a short toast, or starts the GIF recorder for a
 * result with request code 5.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.controls.gif_record.GIFDataModel;
import com.xiaomi.channel.common.controls.gif_record.XMGIFRecorderActivity;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class GifClickListener implements View.OnClickListener {
    final WallListActivity activity;

    GifClickListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordAction(WallListActivity.sInstance, 2008);
        // The menu closes before any check runs, so it shuts even when a toast ends the click.
        activity.operationAreaOpen = false;
        activity.operationAreaClose.setVisibility(View.GONE);
        activity.addButton.startAnimation(activity.rotateOut);
        // The checks run in order: card missing or shared, then card full, then no camera. The
        // first one that matches shows its toast, and nothing is recorded.
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardShared()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_when_take_gif), Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_is_full_when_gif), Toast.LENGTH_SHORT).show();
        } else if (!activity.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            Toast.makeText(activity, R.string.gif_not_support_camera_msg, Toast.LENGTH_SHORT).show();
        } else {
            // The file name is the day plus the current time in milliseconds, e.g.
            // 20240115_1705312345678.gif, so each recording gets its own path.
            activity.pendingImagePath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(2), DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + "_" + System.currentTimeMillis() + ".gif");
            // The same path is stored on the activity and in the shared GIF model, so both sides
            // of the recording agree on the output file.
            GIFDataModel.getInstance().outputPath = activity.pendingImagePath;
            Intent intent = new Intent(activity, XMGIFRecorderActivity.class);
            activity.startActivityForResult(intent, 5);
        }
    }
}

/*
 * Starts the camera to take a photo for a wall post. It records a statistic event and closes the
 * operation area. It refuses with a toast when the SD card is missing, shared or full. Otherwise
 * it builds a new .jpg path in a media directory, keeps it in the activity's pendingImagePath and
 * asks the camera app to write the image there.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.io.File;

class WallTakePhotoListener implements android.view.View.OnClickListener {

    final WallListActivity activity;

    WallTakePhotoListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordEvent(WallListActivity.sInstance, 2004);
        activity.operationAreaOpen = false;
        activity.operationAreaClose.setVisibility(8);
        activity.addButton.startAnimation(activity.rotateOut);
        // Missing or shared storage is checked before fullness, so a missing card shows the
        // send-photo tip rather than the full-card tip.
        if (CommonUtils.isSdCardMissing() || CommonUtils.isSdCardShared()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_when_send_photo), 0).show();
        } else {
            if (CommonUtils.isSdCardFull()) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_is_full_when_take_photo), 0).show();
                return;
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            WallListActivity wallListActivity = activity;
            // The name uses the date and the current time in milliseconds, so each photo gets its
            // own path.
            wallListActivity.pendingImagePath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(2), (new StringBuilder()).append(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()).append("_").append(System.currentTimeMillis()).append(".jpg").toString());
            // "output" is the MediaStore.EXTRA_OUTPUT key, which tells the camera app where to
            // write the full-size image. pendingImagePath is set even when no camera app is found.
            intent.putExtra("output", Uri.fromFile(new File(activity.pendingImagePath)));
            if (!CommonUtils.isIntentAvailable(activity, intent)) {
                Toast.makeText(activity, R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
            } else {
                // Request code 2 separates this capture from the gallery pick, which uses 1.
                activity.startActivityForResult(intent, 2);
            }
        }
    }
}

/*
 * Starts choosing an image for a wall post. It records a statistic event and closes the operation
 * area, then launches a chooser for an image PICK intent. It stops with a toast instead if the SD
 * card is missing or shared, or if no app can handle the intent.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class WallPickImageListener implements android.view.View.OnClickListener {

    final WallListActivity activity;

    WallPickImageListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordEvent(WallListActivity.sInstance, 2006);
        activity.operationAreaOpen = false;
        activity.operationAreaClose.setVisibility(8);
        activity.addButton.startAnimation(activity.rotateOut);
        if (CommonUtils.isSdCardMissing() || CommonUtils.isSdCardShared()) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_when_choose_pic), 0).show();
        } else {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            if (!CommonUtils.isIntentAvailable(activity, intent)) {
                Toast.makeText(activity, R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
            } else {
                // Request code 1 is returned to the activity with the result, which tells this
                // pick apart from the camera capture that uses 2.
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_one)), 1);
            }
        }
    }
}

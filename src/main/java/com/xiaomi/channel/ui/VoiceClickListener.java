/*
 * Handles the voice entry of the wall's add menu. It logs action 2007 and closes the menu. Then it
 * either warns about storage or opens the audio recorder for a result with request code 4.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class VoiceClickListener implements View.OnClickListener {
    final WallListActivity activity;

    VoiceClickListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordAction(WallListActivity.sInstance, 2007);
        activity.operationAreaOpen = false;
        // 8 is View.GONE, and the toast length 0 below is Toast.LENGTH_SHORT.
        activity.operationAreaClose.setVisibility(8);
        activity.addButton.startAnimation(activity.rotateOut);
        // The storage checks come first, so the recorder starts only when the card is present, not
        // shared and not full.
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardShared()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_when_send_voice), 0).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_is_full_when_voice), 0).show();
        } else {
            Intent intent = new Intent(activity, AudioRecordActivity.class);
            intent.putExtra(AudioRecordActivity.skipDescriptionExtraKey, true);
            activity.startActivityForResult(intent, 4);
        }
    }
}

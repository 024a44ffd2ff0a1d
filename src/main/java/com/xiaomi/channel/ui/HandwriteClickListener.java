/*
 * Handles the handwriting entry of the wall's add menu. After logging action 2005 and closing the
 * menu, it either shows a storage toast or opens the handwriting screen for a result with request
 * code 3.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class HandwriteClickListener implements View.OnClickListener {
    final WallListActivity activity;

    HandwriteClickListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordAction(WallListActivity.sInstance, 2005);
        // Closing happens first, so the menu shuts whether or not the screen opens.
        activity.operationAreaOpen = false;
        activity.operationAreaClose.setVisibility(View.GONE);
        activity.addButton.startAnimation(activity.rotateOut);
        // A missing or shared card is checked before a full card. Unlike the GIF entry, there is
        // no camera check here.
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardShared()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_when_send_handwriting), Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SDcard_tip_is_full_when_capture_image), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, HandWriteActivity.class);
            activity.startActivityForResult(intent, 3);
        }
    }
}

/*
 * Starts GIFEncodingActivity for a result, with request code 0, when the encode button is tapped.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class GIFPreviewEncodeClickListener implements View.OnClickListener {
    final GIFPreviewActivity activity;

    GIFPreviewEncodeClickListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // At least two committed frames are needed. With fewer, a short toast appears instead, and
        // 2 is passed as the message's format argument.
        if(activity.dataModel.committedCount >= 2) {
            Intent intent = new Intent(activity, GIFEncodingActivity.class);
            activity.startActivityForResult(intent, 0);
        } else {
            Toast.makeText(activity.context, activity.context.getString(ResourceIds.gifTooFewFrames, 2), Toast.LENGTH_SHORT).show();
        }
    }
}

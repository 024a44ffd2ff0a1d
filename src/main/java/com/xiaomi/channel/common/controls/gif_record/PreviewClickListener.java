/*
 * Opens the GIF preview screen with request code 0 only when the shared data model holds at least
 * two committed frames. Otherwise it shows a short toast whose hint text is formatted with that
 * minimum of 2.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class PreviewClickListener implements View.OnClickListener {
    final GIFManagementGridActivity activity;

    PreviewClickListener(GIFManagementGridActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.dataModel.committedCount >= 2) {
            Intent intent = new Intent(activity.context,
                    GIFPreviewActivity.class);
            activity.startActivityForResult(intent, 0);
        } else {
            Toast.makeText(activity.context,
                    activity.context.getString(ResourceIds.gif_min_frames_hint, 2), Toast.LENGTH_SHORT).show();
        }
    }

}

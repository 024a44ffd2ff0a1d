/*
 * Confirms the shown image by returning RESULT_OK to the calling activity, with the activity's
 * imageUri as the intent data, and then finishes the viewer.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmImageClickListener implements View.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    ConfirmImageClickListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        result.setData(activity.imageUri);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}

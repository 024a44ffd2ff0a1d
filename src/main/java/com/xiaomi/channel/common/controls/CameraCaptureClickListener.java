/*
 * Handles a click that, only when the activity's currentMode is 1, asks a camera app to save its
 * photo to a date-named file in the activity's download directory and records that path in
 * cameraImagePath for the result handler. In every mode it then hides the brush panel and
 * unselects its toggle button.
 */
package com.xiaomi.channel.common.controls;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

// 开启相机进行拍照的监听器
class CameraCaptureClickListener
      implements View.OnClickListener
{
    final AbstractHandWriteActivity activity;

    CameraCaptureClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.currentMode == 1) {
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            String s = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + ".jpg";
            activity.cameraImagePath = CommonUtils.buildFilePath(activity.getDownloadDir(), s);
            i.putExtra("output", Uri.fromFile(new File(activity.cameraImagePath)));
            if (CommonUtils.isIntentAvailable(activity, i)) {
                // Request code 1, unlike the gallery listener's 0, lets the returned result be
                // told apart from a picked image.
                activity.startActivityForResult(Intent.createChooser(i, activity.getString(ResourceIds.chooserTitle)), 1);
            } else {
                Toast.makeText(activity, ResourceIds.noAppForIntent, Toast.LENGTH_SHORT).show();
            }
        }
        this.activity.brushPanel.setVisibility(View.GONE);
        // The panel was just set to GONE, so this always passes false.
        this.activity.toggleBrushPanelButton.setSelected(activity.brushPanel.getVisibility() == View.VISIBLE);
    }
}

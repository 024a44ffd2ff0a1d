/*
 * Handles a click that, only when currentMode is 1, opens a chooser of apps able to pick an image,
 * or shows a short toast when none can. In every mode it then hides the brush panel and clears its
 * toggle's selected state.
 */
package com.xiaomi.channel.common.controls;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

// 图片选择的 监听器
class GalleryPickClickListener
      implements View.OnClickListener
{
    final AbstractHandWriteActivity activity;

    GalleryPickClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.currentMode == 1) {
            Intent i = new Intent("android.intent.action.PICK");
            i.setType("image/*");
            if (CommonUtils.isIntentAvailable(activity, i)) {
                // Request code 0 marks a gallery result, against the camera listener's 1.
                activity.startActivityForResult(Intent.createChooser(i, activity.getString(ResourceIds.chooserTitle)), 0);
            } else {
                Toast.makeText(activity, ResourceIds.noAppForIntent, Toast.LENGTH_SHORT).show();
            }
        }
        activity.brushPanel.setVisibility(View.GONE);
        activity.toggleBrushPanelButton.setSelected(activity.brushPanel.getVisibility() == View.VISIBLE);
    }
}

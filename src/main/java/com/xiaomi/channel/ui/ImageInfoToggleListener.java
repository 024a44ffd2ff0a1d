/*
 * Shows the image info panel if it is GONE and hides it otherwise, so INVISIBLE also counts as
 * shown. Then calls showImageInfo to refresh the panel.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class ImageInfoToggleListener implements View.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    ImageInfoToggleListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View view = activity.findViewById(R.id.image_info);
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        activity.showImageInfo();
    }
}

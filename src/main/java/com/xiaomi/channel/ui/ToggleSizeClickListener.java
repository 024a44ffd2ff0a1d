/*
 * Switches the video call screen between a full and a compact layout on click, with titleText's
 * visibility as the current state. Compact hides the title and call panel and shrinks the local
 * preview. Full shows them and sizes the preview from the remote screen's proportions. Both put
 * the preview in the top-left corner and re-center the dummy surface view on it.
 */
package com.xiaomi.channel.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

class ToggleSizeClickListener implements View.OnClickListener {
    final FirstFrameRunnable owner;

    ToggleSizeClickListener(FirstFrameRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void onClick(View v) {
        if (owner.controller.activity.titleText.getVisibility() == View.VISIBLE) {
            owner.controller.activity.titleText.setVisibility(View.GONE);
            owner.controller.activity.videoCallPanel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.controller.activity.localPreview
                    .getLayoutParams();
            // Integer arithmetic scales by three quarters: a 216 by 288 preview becomes 162 by
            // 216. The next click takes the other branch, so the shrink never repeats.
            lp.width = lp.width * 3 / 4;
            lp.height = lp.height * 3 / 4;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            owner.controller.activity.localPreview.setLayoutParams(lp);
            RelativeLayout.LayoutParams dummyLp = (RelativeLayout.LayoutParams) owner.controller.activity.dummySurfaceView
                    .getLayoutParams();
            dummyLp.leftMargin = lp.leftMargin + owner.controller.activity.localPreview.getWidth() / 2;
            dummyLp.topMargin = lp.topMargin + owner.controller.activity.localPreview.getHeight() / 2;
            owner.controller.activity.dummySurfaceView.setLayoutParams(dummyLp);
        } else {

            owner.controller.activity.titleText.setVisibility(View.VISIBLE);
            owner.controller.activity.videoCallPanel.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.controller.activity.localPreview
                    .getLayoutParams();
            // 108 dp is converted to pixels for the current density; at a density of 2 that is 216
            // pixels.
            int previewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108,
                    owner.controller.activity.getResources().getDisplayMetrics());
            // The height keeps the remote screen's proportions: a 480-wide, 640-high remote screen
            // with a 216-pixel width gives 288.
            int previewHeight = owner.controller.activity.remoteScreenHeight * previewWidth
                    / owner.controller.activity.remoteScreenWidth;
            lp.width = previewWidth;
            lp.height = previewHeight;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            owner.controller.activity.localPreview.setLayoutParams(lp);
            RelativeLayout.LayoutParams dummyLp = (RelativeLayout.LayoutParams) owner.controller.activity.dummySurfaceView
                    .getLayoutParams();
            dummyLp.leftMargin = lp.leftMargin + owner.controller.activity.localPreview.getWidth() / 2;
            dummyLp.topMargin = lp.topMargin + owner.controller.activity.localPreview.getHeight() / 2;
            owner.controller.activity.dummySurfaceView.setLayoutParams(dummyLp);
        }
    }
}

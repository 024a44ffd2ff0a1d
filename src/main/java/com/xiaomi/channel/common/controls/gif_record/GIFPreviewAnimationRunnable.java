/*
 * Shows one frame of the preview animation per run and then reposts itself on the activity's
 * handler after dataModel.frameDelay milliseconds. It keeps looping until it is removed from the
 * handler.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;

import java.util.ArrayList;

class GIFPreviewAnimationRunnable implements Runnable {
    final GIFPreviewActivity activity;

    GIFPreviewAnimationRunnable(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // on the first run, make the preview square using the measured size
        if(activity.playing == true) {
            int size = Math.min(activity.thumbLayout.getMeasuredHeight(), activity.thumbLayout.getMeasuredWidth());
            activity.thumbLayout.getLayoutParams().height = size;
            activity.thumbLayout.getLayoutParams().width  = size;
            activity.previewImage.getLayoutParams().height = size;
            activity.previewImage.getLayoutParams().width  = size;

            activity.playing = false;
            activity.thumbLayout.setVisibility(View.VISIBLE);
        }

        ArrayList<GIFDataModel.GIFBitmapItem> bitmapItems = GIFDataModel.getInstance().bitmapItems;
        int itemCount = bitmapItems.size();

        // The scan checks at most itemCount frames, starting at currentFrame, for the next
        // selected one. If none is selected the image stays as it is, and with no frames the loop
        // is skipped. Forward example: with 5 frames and currentFrame 3, where frame 3 is
        // unselected and frame 4 is selected, frame 4 is shown and currentFrame wraps from 5 to 0.
        for(int ii = 0; ii < itemCount; ii++) {
            if (activity.dataModel.forwardOrder) {
                int resultIndex = (activity.currentFrame + ii) % itemCount;

                if (bitmapItems.get(resultIndex).selected) {
                    activity.previewImage.setImageBitmap(bitmapItems.get(resultIndex).bitmap);
                    activity.currentFrame = resultIndex + 1;

                    if (activity.currentFrame >= itemCount) {
                        activity.currentFrame = 0;
                    }

                    break;
                }
            } else {
                // Adding itemCount keeps the index from going negative: with currentFrame 0 and ii
                // 1, (0 - 1 + 5) % 5 gives 4.
                int resultIndex = (activity.currentFrame - ii + itemCount) % itemCount;

                if (bitmapItems.get(resultIndex).selected) {
                    activity.previewImage.setImageBitmap(bitmapItems.get(resultIndex).bitmap);
                    activity.currentFrame = resultIndex - 1;

                    if (activity.currentFrame < 0) {
                        activity.currentFrame = itemCount - 1;
                    }

                    break;
                }
            }
        }

        activity.handler.postDelayed(this, activity.dataModel.frameDelay);
    }
}

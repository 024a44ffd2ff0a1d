/*
 * Seek bar handler that stores the raw progress as brushWidth, applies the converted width to the
 * graffiti view in mode 1 and resizes the brush preview in every mode.
 */
package com.xiaomi.channel.common.controls;

import android.widget.LinearLayout;
import android.widget.SeekBar;

class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AbstractHandWriteActivity activity;

    SizeSeekBarListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.brushWidth = progress;

        if (1 == this.activity.currentMode) {
            this.activity.graffitiView.setStrokeWidth(this.activity.brushWidthForProgress(progress));
        }

        // The preview is a square whose side is the converted width in pixels; fromUser is not
        // checked, so progress set from code resizes it too.
        this.activity.brushPreview.setLayoutParams(new LinearLayout.LayoutParams(this.activity.brushWidthToPixels(this.activity.brushWidthForProgress(progress)),
          this.activity.brushWidthToPixels(this.activity.brushWidthForProgress(progress))));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}

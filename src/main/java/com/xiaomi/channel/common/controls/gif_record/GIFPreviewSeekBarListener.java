/*
 * Sets the preview animation's frame delay from the seek bar position.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.widget.SeekBar;

class GIFPreviewSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GIFPreviewActivity activity;

    GIFPreviewSeekBarListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // higher progress means a shorter delay between frames
        activity.dataModel.frameDelay = 1000 - progress * 9;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

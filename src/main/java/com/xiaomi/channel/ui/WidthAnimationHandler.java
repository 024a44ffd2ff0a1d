/*
 * Animates the audio layout's width in five steps, 2 ms apart: message 0 shrinks it and message 1
 * grows it back. Each direction changes the width by five widthSteps plus widthRemainder. The
 * remainder is taken off on the first shrink step and added back on the last grow step, so a
 * shrink followed by a grow restores the starting width. The layout's downloading flag is true
 * while steps run and false after the sixth message.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

class WidthAnimationHandler extends Handler {
    final ScaleableAudioPlayLayout layout;
    /**
     * step is shared by both directions and reset to 1 when a run ends, so starting one direction
     * while the other is running would count both against the same five steps.
     */
    int step = 1;
    
    WidthAnimationHandler(ScaleableAudioPlayLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            if (step <= 5) {
                layout.downloading = true;
                ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)layout.getLayoutParams();
                if (step == 1) {
                    // Example: with widthStep 10 and remainder 3, message 0 shrinks by 13, 10, 10,
                    // 10, 10, or 53 in total. Message 1 then grows by 10, 10, 10, 10, 13, also 53.
                    lp.width = lp.width-layout.widthStep-layout.widthRemainder;
                    layout.setLayoutParams(lp);
                } else {
                    lp.width = lp.width-layout.widthStep;
                    layout.setLayoutParams(lp);
                }
                step++;
                sendEmptyMessageDelayed(0, 2L);
            } else {
                step = 1;
                layout.downloading = false;
            }
            break;
        case 1:
            if (step <= 5) {
                layout.downloading = true;
                ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)layout.getLayoutParams();
                if (step == 5) {
                    lp.width = lp.width+layout.widthStep+layout.widthRemainder;
                    layout.setLayoutParams(lp);
                } else {
                    lp.width = lp.width+layout.widthStep;
                    layout.setLayoutParams(lp);
                }
                step++;
                sendEmptyMessageDelayed(1, 2L);
            } else {
                step = 1;
                layout.downloading = false;
            }
            break;
        }
    }
}

/*
 * Hides the picker's status text with its out animation, and does nothing if the text is not
 * currently shown.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

class ScrollHintRunnable implements Runnable {
    final SmileyDownloadPanel picker;

    ScrollHintRunnable(SmileyDownloadPanel picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        if (picker.statusText.isShown()) {
            picker.statusText.setVisibility(View.GONE);
            picker.statusText.startAnimation(picker.outAnimation);
        }
    }
}

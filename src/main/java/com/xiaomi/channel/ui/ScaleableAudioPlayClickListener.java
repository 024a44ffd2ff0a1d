/*
 * Forwards a click on the scalable audio layout to its play method and keeps no state of its own.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ScaleableAudioPlayClickListener implements View.OnClickListener {
    final ScaleableAudioPlayLayout layout;
    
    ScaleableAudioPlayClickListener(ScaleableAudioPlayLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        this.layout.play();
    }
}

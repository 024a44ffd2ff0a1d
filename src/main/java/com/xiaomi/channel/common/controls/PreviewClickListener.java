/*
 * Click handler for a preview image that asks the fragment's activity to switch mode.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {

    final PreviewFragment fragment;

    PreviewClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.activity.switchMode();
    }

}

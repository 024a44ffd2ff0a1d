/*
 * Hides the compose activity's panel when the view is clicked. GONE also frees the panel's layout
 * space.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

final class HidePanelClickListener implements View.OnClickListener {

    private final PPLComposeActivity activity;

    HidePanelClickListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.panelView.setVisibility(View.GONE);
    }

}

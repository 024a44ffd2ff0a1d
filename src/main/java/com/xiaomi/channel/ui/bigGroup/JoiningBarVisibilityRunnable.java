/*
 * Shows or hides the joining-channel bar. The visibility is fixed when the runnable is built, and
 * it must run on the UI thread because it touches views.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel_mface.R;

class JoiningBarVisibilityRunnable implements Runnable {
    JoiningBarVisibilityRunnable(final MucComposeMessageActivity activity, final boolean visible){
        this.activity = activity;
        this.visible = visible;
    }

    final MucComposeMessageActivity activity;
    final boolean visible;

    @Override
    public void run() {
        activity.findViewById(R.id.joining_channel_bar)
                .setVisibility(
                        visible ? View.VISIBLE
                                : View.GONE);
    }
}

/*
 * Relays size changes of the compose layout to the activity's onSizeChanged, passing the new and
 * old width and height unchanged.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.ui.ComposeLinearLayout;

class SizeChangedForwarder implements ComposeLinearLayout.OnSizeChangedListener {
    SizeChangedForwarder(final MucComposeMessageActivity owner) {
        activity = owner;
    }


    final MucComposeMessageActivity activity;

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        activity.onSizeChanged(w, h, oldw, oldh);
    }
}

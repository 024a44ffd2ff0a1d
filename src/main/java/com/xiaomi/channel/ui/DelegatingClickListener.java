/*
 * Wraps a click handler for one bar notification. Each click first hides the notification for the
 * stored position value, then forwards the view to the wrapped listener.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class DelegatingClickListener implements View.OnClickListener {
    final View.OnClickListener delegate;
    final int position;
    final NotificationBarHelper helper;

    DelegatingClickListener(NotificationBarHelper helper, int position, View.OnClickListener delegate) {
        this.helper = helper;
        this.position = position;
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        helper.hideNotification(position);
        // With a null delegate the click only hides the notification.
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}

/*
 * Runnable that loads the saved unread message count into the application's static field, falling
 * back to 0 when none is stored.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.util.MLPreferenceUtils;

class UnreadCountLoader implements Runnable {

    final ChannelApplication application;

    UnreadCountLoader(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        ChannelApplication.unreadCount = MLPreferenceUtils.getInt2(application.getApplicationContext(), "pref_unread_msg_count", 0);
    }
}

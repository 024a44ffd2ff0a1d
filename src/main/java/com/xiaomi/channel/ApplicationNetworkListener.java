/*
 * Host listener that asks the application to connect XMPP each time it is told the host list was
 * updated.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.network.HostListener;

class ApplicationNetworkListener implements HostListener {

    final ChannelApplication application;

    ApplicationNetworkListener(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void onHostsUpdated() {
        application.connectXmpp();
    }
}

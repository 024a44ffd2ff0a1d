/*
 * Runnable that loads the open-app client script with the application context, on whatever thread
 * executes it.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.openApp.OpenAppUtils;

class OpenAppInitializer implements Runnable {

    final ChannelApplication application;

    OpenAppInitializer(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        OpenAppUtils.loadClientJs(application.getApplicationContext());
    }
}

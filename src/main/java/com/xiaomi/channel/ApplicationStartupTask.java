/*
 * Runnable that starts the application's services by calling initServices on whichever thread runs
 * it.
 */
package com.xiaomi.channel;

class ApplicationStartupTask implements Runnable {

    final ChannelApplication application;

    ApplicationStartupTask(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.initServices();
    }
}

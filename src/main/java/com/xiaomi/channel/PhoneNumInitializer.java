/*
 * Runnable that initializes the static phone-number utilities on the thread that runs it.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.PhoneNumUtils;

class PhoneNumInitializer implements Runnable {

    final ChannelApplication application;

    PhoneNumInitializer(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        PhoneNumUtils.initialize();
    }
}

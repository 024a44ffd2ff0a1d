/*
 * Runnable tied to a LoginTask whose run method does nothing.
 */
package com.xiaomi.channel.ui;

class NoopRunnable implements Runnable {
    final LoginTask owner;

    NoopRunnable(LoginTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}

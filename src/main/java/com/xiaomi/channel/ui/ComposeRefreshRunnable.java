/*
 * Runnable that asks the activity to scroll the message list to the bottom each time it is run.
 */
package com.xiaomi.channel.ui;

class ComposeRefreshRunnable implements Runnable {
    final ComposeMessageActivity activity;

    ComposeRefreshRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.scrollToBottom();
    }
}

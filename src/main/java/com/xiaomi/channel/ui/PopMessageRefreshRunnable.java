/*
 * Tells the activity's adapter its data changed, so the list redraws each time this runnable runs.
 */
package com.xiaomi.channel.ui;

class PopMessageRefreshRunnable implements Runnable {
    final PopMessageActivity activity;

    PopMessageRefreshRunnable(PopMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}

/*
 * Repeats backspace every 50 ms while a key stays pressed, rescheduling itself on the view after
 * each send.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

class RepeatRunnable implements Runnable {
    private View view;
    private long downTime;
    final TouchRepeatListener owner;

    public RepeatRunnable(TouchRepeatListener owner, View view, long downTime) {
        this.owner = owner;
        this.view = view;
        this.downTime = downTime;
    }

    @Override
    public void run() {
        // The down-time check ends a chain left from an earlier press, since TouchRepeatListener
        // stores each new event and a fresh touch has a different down time.
        if (view.isPressed() && owner.lastEvent.getDownTime() == downTime) {
            owner.picker.sendBackspace();
            view.postDelayed(this, 50);
        }
    }
}

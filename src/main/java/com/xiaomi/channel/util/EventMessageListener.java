/*
 * Dispatches handler messages for EventWorker. A message with what 1010 carrying an
 * EventWorker.Event has that event's handle() run. Null messages, null events and every other code
 * are ignored.
 */
package com.xiaomi.channel.util;

import android.os.Message;

import com.xiaomi.channel.ui.bigGroup.MLWorker.HandlerMessageListener;

class EventMessageListener implements HandlerMessageListener {
    final EventWorker worker;

    EventMessageListener(EventWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onMessage(Message msg) {
        if (null == msg)
            return;

        switch (msg.what) {
            case 1010:
                // Any 1010 message's obj is cast to Event, so an object of another type would
                // throw ClassCastException.
                EventWorker.Event event = (EventWorker.Event) msg.obj;
                if (event != null) {
                    event.handle();
                }
                break;

            default:
                break;
        }
    }
}

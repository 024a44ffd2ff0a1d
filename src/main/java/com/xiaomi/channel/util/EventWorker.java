/*
 * Holds only the Event interface, whose handle() is each event's work.
 */
package com.xiaomi.channel.util;

/**
 * Runs posted events on a worker thread: each event travels as message 1010 and its handle()
 * runs there (see EventMessageListener).
 */
public class EventWorker {

    public static interface Event {
        public void handle();
    }
}

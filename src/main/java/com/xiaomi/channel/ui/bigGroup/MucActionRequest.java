package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.service.GroupIQFactory.ACTION_TYPE;

/**
 * Holds the action type, account and timestamp for a 1006 worker message.
 */
class MucActionRequest {
    String account;
    ACTION_TYPE actionType;
    final MucMessageProcessor processor;
    long timestamp;

    MucActionRequest(MucMessageProcessor mucMessageProcessor) {
        this.processor = mucMessageProcessor;
    }
}

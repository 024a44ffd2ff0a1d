package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.service.GroupIQFactory.ACTION_TYPE;

/**
 * Holds the action type, group id and sequence number for a 1006 worker message.
 */
class MucActionRequest {
    String groupId;
    ACTION_TYPE actionType;
    final MucMessageProcessor processor;
    long sequenceNumber;

    MucActionRequest(MucMessageProcessor mucMessageProcessor) {
        this.processor = mucMessageProcessor;
    }
}

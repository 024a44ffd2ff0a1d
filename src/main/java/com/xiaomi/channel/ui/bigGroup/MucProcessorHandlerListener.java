/*
 * Sends worker messages to the message processor by their what code: sending, sync, saving,
 * uploading, group actions, location messages, deleting a group's messages and running queued
 * events. Null messages and unknown codes are dropped. Codes 1006, 1009 and 1010 are also dropped
 * when their payload is missing.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.channel.util.EventWorker.Event;

class MucProcessorHandlerListener implements MLWorker.HandlerMessageListener {
    final MucMessageProcessor processor;

    MucProcessorHandlerListener(MucMessageProcessor mucMessageProcessor) {
        this.processor = mucMessageProcessor;
    }

    @Override
    public void onMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case 1001:
                    this.processor.handleSendMessage(message);
                    return;
                case 1002:
                    this.processor.sendSyncIq(this.processor.context);
                    return;
                case 1004:
                    this.processor.handleSaveMessage(message);
                    return;
                case 1005:
                    this.processor.handleUploadMessage(message);
                    return;
                case 1006:
                    // For 1006, obj holds a MucActionRequest whose action type, group id and
                    // sequence number are passed to sendGroupIq.
                    MucActionRequest mucActionRequest = (MucActionRequest) message.obj;
                    if (mucActionRequest != null) {
                        this.processor.sendGroupIq(mucActionRequest.actionType, mucActionRequest.groupId, mucActionRequest.sequenceNumber);
                        return;
                    }
                    return;
                case 1007:
                    this.processor.handleLocationMessage(message);
                    return;
                case 1009:
                    // As in the cache listener, a null obj becomes the text "null" here, which
                    // still counts as non-empty.
                    String groupId = String.valueOf(message.obj);
                    if (!TextUtils.isEmpty(groupId)) {
                        this.processor.deleteGroupMessages(groupId);
                        return;
                    }
                    return;
                case 1010:
                    // For 1010, obj holds an Event, which is run by calling its handle method.
                    Event event = (Event) message.obj;
                    if (event != null) {
                        event.handle();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}

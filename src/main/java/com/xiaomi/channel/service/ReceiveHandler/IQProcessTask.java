/*
 * Serialized task that routes one received IQ by its type. RESULT goes to dispatchIQ and SET goes
 * to processIQ; ERROR is dropped without a log entry, and GET or any other type is only logged as
 * a warning.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;

import org.jivesoftware.smack.packet.IQ;

class IQProcessTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XmppIQHanlder handler;
    private IQ iq;

    IQProcessTask(XmppIQHanlder handler, IQ iq) {
        this.handler = handler;
        this.iq = iq;
    }

    @Override
    public void process() {
        if (this.iq.getType() == IQ.Type.RESULT)
            this.handler.dispatchIQ(this.iq);
        else if (this.iq.getType() == IQ.Type.SET)
            this.handler.processIQ(this.iq);
        else if (this.iq.getType() != IQ.Type.ERROR) {
            if (this.iq.getType() == IQ.Type.GET)
                MyLog.warn("不应该出现收到Get iq:" + this.iq.toXML());
            else
                MyLog.warn("unkown iq:" + this.iq.toXML());
        }
    }
}

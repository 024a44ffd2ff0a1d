/*
 * Receives IQ packets and handles them one at a time on its own serialized task processor.
 * processPacket queues an IQProcessTask per IQ, and that task calls back into dispatchIQ for
 * results or processIQ for sets. Group extensions go to MucIQProcessor, and channel-21 results go
 * to the Sina manager. The constructor registers a connection listener with the push receiver, and
 * destroy removes that listener and cancels the processor.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import android.content.Context;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.service.GroupIQFactory;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.sinasixin.SinaSixinManager;

import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class XmppIQHanlder{
    private Context context;
    private SerializedAsyncTaskProcessor taskProcessor ;
    /**
     * Kept in a field so that destroy unregisters the same instance the constructor registered.
     */
    private final XMPushBroadcastReceiver.ChannelConnListener connListener = new IQListenerAdapter(this);

    public XmppIQHanlder(Context context){
        this.context = context;
        taskProcessor = new SerializedAsyncTaskProcessor();
        XMPushBroadcastReceiver.addConnListener(this.connListener);
    }

    /**
     * Only IQ.Type.SET packets addressed to the logged-in user and carrying a grpmsg "sync" action
     * reach the group processor; everything else is dropped.
     */
    void processIQ(IQ iq) {
        if ((iq == null) || (iq.getType() != IQ.Type.SET))
            return;

        // The node part of the recipient JID must equal the logged-in account's user id; on a
        // mismatch the IQ is logged and dropped.
        String userId = JIDUtils.getNode(iq.getTo());

        if (!userId.equals(XiaoMiAccount.getJid(this.context).getUserId())) {
            MyLog.warn("收到一条To不是我的iq：" + iq.toXML());
            return;
        }

        CommonPacketExtension extension = PacketFields.getExtension(iq, "grpmsg", "xm:muc");

        // Enum.valueOf throws IllegalArgumentException for an action name that is not an
        // ACTION_TYPE constant, and NullPointerException when the action attribute is absent.
        if ((extension == null) || ((GroupIQFactory.ACTION_TYPE)Enum.valueOf(GroupIQFactory.ACTION_TYPE.class, extension.getAttributeValue("action")) != GroupIQFactory.ACTION_TYPE.sync))
            return;

        MucIQProcessor.getInstance().processGroupResults(extension, this.context);
    }

    /**
     * Handles IQ.Type.RESULT packets: the channel "21" ones go to the Sina manager, and the rest to the
     * group processor when their action is pullold, start or sync.
     */
    final void dispatchIQ(IQ iq) {
        if (iq != null)
            // channel "21" carries Sina IQs
            if (PacketFields.getChannelId(iq).equals("21")) {
                MyLog.info("begin to to processing Sina IQ");
                SinaSixinManager.getInstance(context).handleRosterResult(iq);
            }
            else {
                CommonPacketExtension extension = PacketFields.getExtension(iq, "grpmsg", "xm:muc");

                if (extension != null) {
                    // As in processIQ, an unknown or missing action makes valueOf throw before the
                    // switch is reached.
                    GroupIQFactory.ACTION_TYPE actionType = (GroupIQFactory.ACTION_TYPE)Enum.valueOf(GroupIQFactory.ACTION_TYPE.class, extension.getAttributeValue("action"));
                    if(actionType != null){
                        switch(actionType){
                        case pullold:
                        case start:
                        case sync:
                            MyLog.info("receive iq action: " + actionType.toString() + ",time:" + System.currentTimeMillis());
                            MucIQProcessor.getInstance().processSyncResult(extension, this.context, actionType);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
    }

    public void destroy(){
        XMPushBroadcastReceiver.removeConnListener(this.connListener);
        // The listener is unregistered first, then the processor that processPacket feeds is
        // cancelled.
        this.taskProcessor.cancel();
    }

    /**
     * Every IQ is queued for ordered handling on the processor. The method returns false for every
     * packet, IQ or not.
     */
    public boolean processPacket(Packet packet) {
        if(packet instanceof IQ){
           IQ iq = (IQ)packet; 
           if(iq != null){
              this.taskProcessor.enqueue(new IQProcessTask(this, iq));
           }
        }
        return false;
    }

}

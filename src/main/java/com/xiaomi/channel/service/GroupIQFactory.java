/*
 * Builds the IQ packets for group message requests. createIQ sets the target, the IQ type and
 * channel id "1", then adds one grpmsg extension. Its action attribute is the enum constant's
 * name, so renaming a constant of ACTION_TYPE changes what is sent. Each key of gidsAndSeqs
 * becomes one group child.
 */
package com.xiaomi.channel.service;

import android.os.Bundle;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.ExtensionIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketFields;

/**
 * Builds the group message IQs: one "grpmsg" element in "xm:muc" whose "action" attribute names
 * the request, with one "group" child a group carrying its id, the last message seq and the
 * last modify time known here.
 */
public class GroupIQFactory {
    public static final String ELEMENT_NAME = "grpmsg";
    public static final String NAMESPACE = "xm:muc";

    public static enum ACTION_TYPE {
        pullold, start, stop, sync
    }

    public static enum RESULT_GROUP_ACTION {
        DELETE
    }

    /**
     * Groups are taken from gidsAndSeqs; a group missing from gidsAndModifytimes sends 0.
     */
    public static IQ createIQ(String to, IQ.Type type, ACTION_TYPE action, Bundle gidsAndSeqs,
            Bundle gidsAndModifytimes) {
        IQ iq = new ExtensionIQ();
        iq.setTo(to);
        iq.setType(type);
        PacketFields.setChannelId(iq, "1");
        CommonPacketExtension grpmsg = new CommonPacketExtension(ELEMENT_NAME, NAMESPACE, "action",
                action.name());
        // A null gidsAndSeqs sends the action with no group children at all.
        if (gidsAndSeqs != null) {
            for (String gid : gidsAndSeqs.keySet()) {
                // Example: gid "g1" with seq 42 and no modify time known yields a group child with
                // gid="g1", seq="42" and mt="0".
                long modifyTime = gidsAndModifytimes != null ? gidsAndModifytimes.getLong(gid, 0L) : 0L;
                grpmsg.appendChild(new CommonPacketExtension("group", null, new String[] {
                        "gid", "seq", "mt"
                }, new String[] {
                        gid, String.valueOf(gidsAndSeqs.getLong(gid)), String.valueOf(modifyTime)
                }));
            }
        }
        iq.addExtension(grpmsg);
        return iq;
    }
}

/*
 * Builds a group sync IQ with GroupIQFactory.createIQ and checks its grpmsg extension in the
 * xm:muc namespace. The test looks at the action attribute and at one group child carrying the
 * sequence and modify time taken from two Bundles under the same group key.
 */
package com.xiaomi.channel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketFields;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupIQFactoryTest {

    @Test
    public void syncIQCarriesActionAndGroups() {
        Bundle seqs = new Bundle();
        seqs.putLong("g1", 12L);
        Bundle modifyTimes = new Bundle();
        modifyTimes.putLong("g1", 99L);
        // seqs and modifyTimes are keyed by the same group id, g1, so the factory can pair 12 and
        // 99 into one group element.
        IQ iq = GroupIQFactory.createIQ("127.0.0.1", IQ.Type.GET, GroupIQFactory.ACTION_TYPE.sync, seqs,
                modifyTimes);

        assertEquals(IQ.Type.GET, iq.getType());
        CommonPacketExtension grpmsg = PacketFields.getExtension(iq, "grpmsg", "xm:muc");
        // the receiving side reads the action back with Enum.valueOf
        assertEquals(GroupIQFactory.ACTION_TYPE.sync,
                Enum.valueOf(GroupIQFactory.ACTION_TYPE.class, grpmsg.getAttributeValue("action")));
        CommonPacketExtension group = grpmsg.getChildByName("group");
        assertEquals("g1", group.getAttributeValue("gid"));
        assertEquals("12", group.getAttributeValue("seq"));
        assertEquals("99", group.getAttributeValue("mt"));
        // The serialized XML must carry the enum name exactly as written, sync, which is the form
        // Enum.valueOf above reads back.
        assertTrue(iq.toXML().contains("action=\"sync\""));
    }
}

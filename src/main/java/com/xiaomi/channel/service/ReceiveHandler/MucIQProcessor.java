/*
 * Passes the group children of a grpmsg IQ to MucMessageProcessor one group at a time, whether the
 * IQ answers a request built by GroupIQFactory or is a server push. For each group it reads gid
 * and seq. It looks up the group's buddy entry in BuddyCache and builds BigGroupInfo from the
 * entry's external ids. It then hands over the messages, the seq, the action, and whether the
 * cache is to be replaced. The singleton keeps no fields of its own.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.service.GroupIQFactory;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;

import org.jivesoftware.smack.packet.CommonPacketExtension;

import java.util.List;

/**
 * Hands the groups of a "grpmsg" IQ to the group message processor: each "group" child names the
 * group by "gid" and its sequence by "seq", and holds the group's messages.
 */
public class MucIQProcessor {
    private static MucIQProcessor instance;

    public static synchronized MucIQProcessor getInstance() {
        if (instance == null) {
            instance = new MucIQProcessor();
        }
        return instance;
    }

    /**
     * The server's own sync push: read like the answer to a sync request.
     */
    public void processGroupResults(CommonPacketExtension extension, Context context) {
        processSyncResult(extension, context, GroupIQFactory.ACTION_TYPE.sync);
    }

    /**
     * The answer to a pullold, start or sync request. A start answer is the group's latest page
     * and replaces the cached messages; the others add to them.
     */
    public void processSyncResult(CommonPacketExtension extension, Context context,
                                  GroupIQFactory.ACTION_TYPE actionType) {
        List<CommonPacketExtension> groups = extension.getChildrenByName("group");
        // With no group children there is nothing to do.
        if (groups == null) {
            return;
        }
        for (CommonPacketExtension group : groups) {
            String gid = group.getAttributeValue("gid");
            // A group without a gid cannot be matched to a buddy and is skipped.
            if (TextUtils.isEmpty(gid)) {
                continue;
            }
            // A missing or malformed seq is logged and passed on as 0, since Long.parseLong throws
            // NumberFormatException for both null and bad text.
            long seq = 0;
            try {
                seq = Long.parseLong(group.getAttributeValue("seq"));
            } catch (NumberFormatException e) {
                MyLog.error(e);
            }
            // The group's account, the local part of its muc jid.
            String groupId = JIDUtils.toMucName(gid);
            BuddyEntry entry = BuddyCache.getByAccount(groupId, context);
            // Group info exists only when the group is a known buddy with non-empty external ids;
            // otherwise null is passed on.
            BigGroupInfo groupInfo = entry != null && !TextUtils.isEmpty(entry.getExternalIds()) ? new BigGroupInfo(entry.getExternalIds())
                    : null;
            List<CommonPacketExtension> messages = group.getChildren();
            // Without messages there is nothing to add, and no group info to store the seq in.
            if (groupInfo == null && (messages == null || messages.isEmpty())) {
                continue;
            }
            // When messages are present, entry and groupInfo may still be null here.
            MucMessageProcessor.getInstance(context).handleReceiveMsgList(messages, groupId,
                    actionType == GroupIQFactory.ACTION_TYPE.start, seq, actionType, entry, groupInfo);
        }
    }
}

/*
 * Keeps one shared in-memory store of group chat messages keyed by group id. For each group it
 * holds a message list, the ids already seen for de-duplication, two kinds of listeners and a pull
 * status, plus sent messages by id. appendMessage, prependMessage and onPullNewResult first pass
 * each id through checkAndRecordMsgId and then sort the group list with the time comparator.
 * Listeners hear of changes at once through the notify methods, or later through scheduleRefresh,
 * which posts a debounced message to a worker. The pull, append, prepend, remove and trim methods
 * hold the instance's lock, and MucMsgListAdapter copies lists under that same lock.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.service.GroupIQFactory.RESULT_GROUP_ACTION;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群消息cache
 */
public class MucMessageCache {

    /**
     * Applied only by appendMessage, which drops the list's head before adding once the list holds
     * this many; at 1000 entries, one more append still leaves 1000.
     */
    private static final int MAX_CACHE_SIZE = 1000; // 每个群组中消息缓存最大数。

    /**
     * Created lazily by getInstance on first use; every caller then shares the same store.
     */
    private static MucMessageCache sInstance;

    /**
     * Per-group callbacks: onMessageAdded comes from appendMessage, onDataSetChanged from
     * dispatchEvent (called by trimMessages), and onGroupEvent from dispatchJidEvent when the
     * content is not empty.
     */
    public interface MucMessageListener {

        public void onMessageAdded(MucMessage mucMsg);

        public void onDataSetChanged();

        public void onGroupEvent(String groupId, String eventContent);

    }

    // 处理拉取旧消息的结果
    public synchronized void onPullOldResult(List<MucMessage> messages, String groupId, long cursor) {


        // Merges one page of older history. Ids already known for the group are removed from the
        // caller's own list, and the rest are sorted. Only while the group caches fewer than 10
        // messages are they inserted ahead of the existing entries, with their ids recorded.
        // Example: page ids 5, 6, 7 with 7 already known leaves 5 and 6; with 12 cached messages,
        // those two go only to the listeners. The pulling-old flag is cleared and listeners are
        // called even for an empty page.
        MyLog.log("processPullOldResult,time:" + System.currentTimeMillis());
        if (messages != null && messages.size() > 0 && !TextUtils.isEmpty(groupId)) {
            // 所有消息列表
            List<MucMessage> localList = getMessages(groupId);
            // 获取拉回来的消息列表
            List<MucMessage> incomingList = new ArrayList<MucMessage>();
            // The loop walks this copy so it can remove duplicates from messages without
            // disturbing its own iteration.
            incomingList.addAll(messages);

            // 本地已有的消息的id
            List<Long> localMsgIds = getGroupMsgIds(groupId);

            // 要添加到id集合中的id
            List<Long> toAddMsgIds = new ArrayList<Long>();
            // 处理重复消息
            for (MucMessage msg : incomingList) {
                if (localMsgIds.contains(msg.getMsgId())) {// 消息存在id集合中在已添加进去
                    // remove duplicate
                    messages.remove(msg);
                } else{
                	toAddMsgIds.add(msg.getMsgId()); // 把id加入到该群组对应的消息id集合中
                }
            }

            incomingList.clear();
            Collections.sort(messages, messageComparator);

            // 本地缓存少于10条时才把消息加入到cache
            if (localList.size() < 10) {
                localList.addAll(0, messages);
                // 将新获取的消息id集合加入到该群组对应的消息集合中
                localMsgIds.addAll(toAddMsgIds);
            }
        }

        // 更新标记
        GroupStatus status = getGroupStatus(groupId);
        if (status != null) {
            status.setPullingOld(false);
            // A zero cursor marks the group's history as ended in its status.
            if (cursor == 0) {
                status.setHistoryEnded(true);
            }
        }
        // 通知完成绑定数据
        notifyIQMessages(groupId, messages);
    }

    /**
     * Per-group callbacks: onGroupMessagesLoaded comes from onPullOldResult, onGroupUpdated from
     * onPullNewResult, and onGroupActionResult from notifyGroupAction.
     */
    public static interface MucIQListener {
        public void onGroupMessagesLoaded(String groupId, List<MucMessage> msgs);

        public void onGroupUpdated(String groupId);

        public void onGroupActionResult(String groupId,
                RESULT_GROUP_ACTION result);

    }

    /**
     * Pull flags for one group, created on demand by getGroupStatus. The two pulling setters lock
     * a private object; the getters and the history flag do not use it.
     */
    public static class GroupStatus {
        private boolean historyEnded = false;
        private boolean pullingNew = false;
        private boolean pullingOld = false;
        private final Object lock = new Object();

        public void setPullingNew(boolean pullingNew) {
            synchronized (lock) {
                this.pullingNew = pullingNew;
            }
        }

        public boolean isPullingNew() {
            return pullingNew;
        }

        public void setPullingOld(boolean pullingOld) {
            synchronized (lock) {
                this.pullingOld = pullingOld;
            }
        }

        public boolean isPullingOld() {
            return pullingOld;
        }

        public void setHistoryEnded(boolean historyEnded) {
            this.historyEnded = historyEnded;
        }

        public boolean isHistoryEnded() {
            return historyEnded;
        }
    }

    /**
     * Finds a message only among those stored by cacheMessage or updateMessage, keyed by the
     * decimal text of the id, so id 42 is looked up as "42"; any other id returns null.
     */
    public MucMessage getMessageById(long msgId) {
        String msgIdStr = String.valueOf(msgId);
        if (messagesById.containsKey(msgIdStr)) {
            return messagesById.get(msgIdStr);
        }
        return null;
    }

    /**
     * Returns the group's live list, creating and registering an empty one on first request;
     * callers such as the pull handlers change it in place.
     */
    public LinkedList<MucMessage> getMessages(String groupId) {
        LinkedList<MucMessage> msgs = messagesByGroup.get(groupId);
        if (msgs == null) {
            msgs = new LinkedList<MucMessage>();
            messagesByGroup.put(groupId, msgs);
        }
        return msgs;
    }

    /**
     * 缓存一条发出的消息
     *
     * @param msg
     * @param ctx
     */
    public synchronized void cacheMessage(final MucMessage msg, Context ctx) {
        // Stores a message being sent. A message without a group id takes its to id as the group.
        // Only the first message seen for an id is kept: it is put in messagesById, its attachment
        // is written through WifiMessage.Att, and it is passed to appendMessage, which adds it to
        // the group list unless the id is already recorded.
        if (msg == null || TextUtils.isEmpty(msg.getToId())) {
            MyLog.logException(new Exception("要发出一条muc消息，但是mucMsg为空或者ToId为空！"));
            return;
        }
        String msgId = String.valueOf(msg.getMsgId());
        if (TextUtils.isEmpty(msg.getGroupId())) {
            MyLog.logException(new Exception("发出一条muc消息，但是groupId是空"));
            msg.setGroupId(msg.getToId());
        }

        if (!TextUtils.isEmpty(msgId)) {
            MyLog.log("添加一条大群消息到缓存:" + msg.toString());

            if (!messagesById.containsKey(msgId)) {
                messagesById.put(msgId, msg);
                // 富媒体消息把附件信息写入数据库
                if (msg.getAttachment() != null) {
                    WifiMessage.Att.insertForExtId(msg.getMsgId(), msg.getAttachment(), ctx);
                }

                // 将该条消息加入到该群组的消息列表中
                appendMessage(msg);
            }

        }
    }

    private final MLWorker worker = new MLWorker("MucMessageCache");
    /**
     * What-code of the delayed refresh; scheduleRefresh removes pending messages with this code
     * before posting a new one.
     */
    private final int refreshWhat = 103;
    private MLWorker.HandlerMessageListener handlerListener = new MessageCacheHandlerListener(this);

    /**
     * Per-group listeners told of added messages, data set changes and group events.
     */
    private final ConcurrentHashMap<String, LinkedList<MucMessageListener>> messageListeners; //groupId,listeners

    // storage
    private final ConcurrentHashMap<String, LinkedList<MucMessage>> messagesByGroup; //groupId, message
    /**
     * 存放sent消息
     * <br/>
     * key=id, value=mucMsg
     */
    private final ConcurrentHashMap<String, MucMessage> messagesById;

    private final Comparator<MucMessage> messageComparator;

    // 存放该群消息id
    private final ConcurrentHashMap<String, ArrayList<Long>> msgIdsByGroup;//groupId, messageId

    private final ConcurrentHashMap<String, LinkedList<MucIQListener>> iqListeners; //groupId, listeners

    private final ConcurrentHashMap<String, GroupStatus> groupStatuses; //groupId, status

    public static MucMessageCache getInstance() {
        if (sInstance == null) {
            sInstance = new MucMessageCache();
        }
        return sInstance;
    }

    /**
     * Called from appendMessage while the instance's lock is held, so listeners run on the
     * caller's thread inside that lock.
     */
    private void notifyMessageListeners(MucMessage msg, String groupId) {
        List<MucMessageListener> ls = messageListeners.get(groupId);
        if (ls != null && ls.size() > 0) {
            for (MucMessageListener listener : ls) {
                listener.onMessageAdded(msg);
            }
        }
    }

    /**
     * 延迟300ms发送刷新消息，之前未处理的同类消息会被移除
     *
     * @param groupId
     * @param what
     */
    private void scheduleRefresh(String groupId, int what) {
        Message msg = worker.obtainMessage();
        msg.what = what;
        msg.obj = groupId;

        // Pending refreshes are removed by code alone, for every group: a change in group A
        // followed within 300 ms by one in group B leaves only B's refresh to fire.
        worker.removeMessages(what);
        worker.sendMessageDelayed(msg, 300);
    }

    /**
     * Only dataSetChanged reaches listeners; any other event value makes no call.
     */
    void dispatchEvent(String groupId, MucMessageEvent evt) {

        List<MucMessageListener> ls = messageListeners.get(groupId);
        if (ls != null && ls.size() > 0) {
            for (MucMessageListener listener : ls) {
                switch (evt) {
                    case dataSetChanged:
                        listener.onDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * 通知消息监听器消息加载完成
     *
     * @param groupId
     * @param messageList
     */
    private void notifyIQMessages(String groupId, List<MucMessage> messageList) {
        if (iqListeners != null && iqListeners.containsKey(groupId)) {
            List<MucIQListener> listeners = iqListeners.get(groupId);
            if (listeners != null && listeners.size() > 0) {
                for (MucIQListener listener : listeners) {
                    listener.onGroupMessagesLoaded(groupId, messageList);
                }
            }
        }
    }

    private MucMessageCache() {
        super();

        // Field initializers have already built worker and handlerListener, so the listener can be
        // registered before the maps are created.
        worker.addListener(handlerListener);
        messageComparator = new MucMessageTimeComparator(this);
        messagesByGroup = new ConcurrentHashMap<String, LinkedList<MucMessage>>();
        messageListeners = new ConcurrentHashMap<String, LinkedList<MucMessageListener>>();
        messagesById = new ConcurrentHashMap<String, MucMessage>();
        msgIdsByGroup = new ConcurrentHashMap<String, ArrayList<Long>>();
        iqListeners = new ConcurrentHashMap<String, LinkedList<MucIQListener>>();
        groupStatuses = new ConcurrentHashMap<String, GroupStatus>();
    }

    // 比较msgId
    private boolean checkAndRecordMsgId(long msgId, String groupId) {
        // Returns true when the id is already recorded for the group and leaves state unchanged;
        // otherwise it records the id and returns false. The check is a linear scan of up to 1000
        // ids.
        if (!msgIdsByGroup.containsKey(groupId) || msgIdsByGroup.get(groupId) == null) {
            msgIdsByGroup.put(groupId, new ArrayList<Long>());
        }
        List<Long> ids = msgIdsByGroup.get(groupId);
        MyLog.log("groupId:" + groupId + ",过滤msgId:" + msgId);
        if (ids.contains(msgId)) {
            MyLog.log("groupId:" + groupId + ", 该消息Id已经存在id集合中");
            return true;
        }
        ids.add(msgId);
        if (ids.size() > 1000) {
            // remove(0) is the index overload: it drops the oldest recorded id, not an id equal to
            // zero. With 1000 ids, the 1001st add brings the list back to 1000.
            ids.remove(0);
        }
        return false;
    }

    // 添加一条群通知的消息。
    private void dispatchStringEvent(String groupId, String eventContent) {
        // An empty group id or empty content is ignored without notifying anyone.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(eventContent)) {
            return;
        }

        List<MucMessageListener> ls = messageListeners.get(groupId);
        if (ls != null && ls.size() > 0) {
            for (MucMessageListener listener : ls) {
                listener.onGroupEvent(groupId, eventContent);
            }
        }
    }

    // 获取该群组对应的消息id集合
    private List<Long> getGroupMsgIds(String groupId) {
        if (!msgIdsByGroup.containsKey(groupId) || msgIdsByGroup.get(groupId) == null) {
            msgIdsByGroup.put(groupId, new ArrayList<Long>());
        }
        return msgIdsByGroup.get(groupId);
    }

    private List<Long> ensureGroupMsgIds(String groupId) {
        if (!msgIdsByGroup.containsKey(groupId)) {
            msgIdsByGroup.put(groupId, new ArrayList<Long>());
        }
        return msgIdsByGroup.get(groupId);
    }

    private void notifyIQGroupUpdated(String groupId) {
        if (iqListeners != null && iqListeners.containsKey(groupId)) {
            List<MucIQListener> listeners = iqListeners.get(groupId);
            if (listeners != null && listeners.size() > 0) {
                for (MucIQListener listener : listeners) {
                    listener.onGroupUpdated(groupId);
                }
            }
        }
    }

    /**
     * Sorts in place with the time comparator and leaves null or empty lists alone. Unlike the
     * merge methods, it does not take the instance's lock.
     */
    public void sortMessages(List<MucMessage> msgs) {
        if (msgs != null && msgs.size() > 0) {
            Collections.sort(msgs, messageComparator);
        }
    }

    public synchronized void onPullNewResult(List<MucMessage> messageList, String groupId, long fromChannelTime, boolean firstPull) {

        if (messageList != null && messageList.size() > 0
                && !TextUtils.isEmpty(groupId)) {
            // 所有消息列表
            List<MucMessage> localListHard = getMessages(groupId);
            // A first pull replaces the cache: both the message list and the recorded ids are
            // cleared, so the page's ids are not treated as duplicates of older ones.
            if (firstPull) {
                //清空内存数据库
                localListHard.clear();
                ensureGroupMsgIds(groupId).clear();
            }
            // Each message passes the de-duplication check, which records new ids; for example,
            // cached ids 1 and 2 with a page of 2 and 3 add only 3. No size cap is applied here.
            for (MucMessage msg : messageList) {
                if (checkAndRecordMsgId(msg.getMsgId(), groupId)) {
                    continue;
                }
                localListHard.add(msg);
            }

            // 重新排序
            // 整理消息列表
            Collections.sort(localListHard, messageComparator);
        }

        // The pulling-new flag is cleared and onGroupUpdated fires even when the page was empty or
        // null.
        GroupStatus status = getGroupStatus(groupId);
        if (status != null) {
            status.setPullingNew(false);
        }
        notifyIQGroupUpdated(groupId);
    }

    public synchronized boolean prependMessage(MucMessage mucMsg) {
        boolean added = false;

        if (mucMsg != null) {
            String groupId = mucMsg.getGroupId();
            if (!TextUtils.isEmpty(groupId)) {
                // 将这条消息缓存到对应的群组中
                LinkedList<MucMessage> localList = messagesByGroup.get(groupId);

                // 去重判断
                if (checkAndRecordMsgId(mucMsg.getMsgId(), groupId)) {
                    return false;
                }
                // The id check above has already recorded the id. The list is re-sorted after
                // addFirst, so the message's final place follows the comparator, not the head.
                if (localList != null && !localList.contains(mucMsg)) {
                    localList.addFirst(mucMsg);
                    Collections.sort(localList, messageComparator);
                    added = true;
                } else if (localList == null) {
                    localList = new LinkedList<MucMessage>();
                    localList.add(mucMsg);
                    messagesByGroup.put(groupId, localList);
                }
                // 整理消息列表
                scheduleRefresh(groupId, refreshWhat);
            } else {
                MyLog.logException(new Exception("想要插入一条muc消息，但是groupId是空！"));
            }
        } else {
            MyLog.log("mucMsg is null when addMucMsgOfGroup");
        }

        return added;
    }

    public synchronized boolean updateSentMessage(String oldMsgId, long newMsgId, long sendTime, Context ctx) {
        // Renames a message stored by cacheMessage from oldMsgId to newMsgId. The new id is
        // checked first; if it is already recorded, nothing changes and false is returned. The
        // group list holds the same object that cacheMessage passed to appendMessage, so setting
        // the status, id and send time here updates that entry in place. The attachment row is
        // rewritten for the new id and the old map key is dropped.
        if (messagesById.containsKey(oldMsgId)) {
            MucMessage mucMsg = messagesById.get(oldMsgId);
            if (mucMsg != null) {
                //去重判断
                if (checkAndRecordMsgId(newMsgId, mucMsg.getGroupId())) {
                    return false;
                }

                mucMsg.setOutboundStatus(3);
                mucMsg.setMsgId(newMsgId);
                // 富媒体消息更新附件对应的消息id
                if (mucMsg.getAttachment() != null) {
                    MyLog.log("富媒体消息，收到服务器ack前，oldId=" + oldMsgId + "attId=" + mucMsg.getAttachment().attachmentId
                            + ",resId=" + mucMsg.getAttachment().thumbnail);
                    WifiMessage.Att.updateAttachment(newMsgId, mucMsg.getAttachment(), ctx);
                    MyLog.log("富媒体消息，收到服务器ack前，msgId=" + newMsgId + "attId=" + mucMsg.getAttachment().attachmentId
                            + ",resId=" + mucMsg.getAttachment().thumbnail);
                }
                mucMsg.setSendTime(sendTime);
                MyLog.log("更新一条大群消息到缓存:" + mucMsg.toString());
                messagesById.remove(oldMsgId);
                scheduleRefresh(mucMsg.getGroupId(), refreshWhat);
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the listener for a group, creating the group's list on first use; a listener
     * already present by equals is not added twice, and false is returned.
     */
    public boolean addIQListener(String groupId, MucIQListener mucMessageListener) {
        if (iqListeners != null) {
            LinkedList<MucIQListener> listeners = iqListeners.get(groupId);
            if (listeners == null) {
                listeners = new LinkedList<MucIQListener>();
                iqListeners.put(groupId, listeners);
            }
            if (!listeners.contains(mucMessageListener)) {
                return listeners.add(mucMessageListener);
            }
        }
        return false;
    }

    public boolean addMessageListener(String groupId,
                                      MucMessageListener mucMessageListener) {
        if (messageListeners != null) {
            LinkedList<MucMessageListener> listeners = messageListeners.get(groupId);
            if (listeners == null) {
                listeners = new LinkedList<MucMessageListener>();
                messageListeners.put(groupId, listeners);
            }
            if (!listeners.contains(mucMessageListener)) {
                return listeners.add(mucMessageListener);
            }
        }
        return false;
    }

    /**
     * Returns the group's status, creating an all-false one on first request; later calls for the
     * same id get the same object.
     */
    public GroupStatus getGroupStatus(String groupId) {
        if (!groupStatuses.containsKey(groupId)) {
            groupStatuses.put(groupId, new GroupStatus());
        }
        return groupStatuses.get(groupId);
    }

    /**
     * 向后面添加一条消息
     *
     * @param mucMsg
     * @return
     */
    public synchronized boolean appendMessage(MucMessage mucMsg) {
        // Returns false for a null message, an empty group id, an id already recorded, or a
        // message already in the list by equals. Otherwise the message is added at the tail (or
        // starts a new list), the list is re-sorted, and listeners are told at once rather than
        // through scheduleRefresh.
        boolean added = false;

        if (mucMsg != null) {
            String groupId = mucMsg.getGroupId();
            if (!TextUtils.isEmpty(groupId)) {
                // 将这条消息缓存到对应的群组中
                LinkedList<MucMessage> localList = messagesByGroup.get(groupId);
                //去重判断
                if (checkAndRecordMsgId(mucMsg.getMsgId(), groupId)) {
                    return false;
                }
                if (localList != null && !localList.contains(mucMsg)) {
                    // 限制内存占用
                    if (localList.size() >= MAX_CACHE_SIZE) {
                        // 如果当前缓存消息数超过最大缓存消息值，则移除列表中第一条消息
                        localList.removeFirst();
                    }
                    // 在消息列表末尾加上当前这条消息
                    localList.addLast(mucMsg);
                    // 重新进行消息排序操作
                    Collections.sort(localList, messageComparator);
                } else if (localList == null) {
                    localList = new LinkedList<MucMessage>();
                    localList.add(mucMsg);
                    messagesByGroup.put(groupId, localList);
                } else {
                    return false;
                }
                added = true;
                // 通知监听器有新消息
                notifyMessageListeners(mucMsg, groupId);
            } else {
                MyLog.logException(new Exception("想要插入一条muc消息，但是groupId是空！"));
            }
        } else {
            MyLog.log("mucMsg is null when addMucMsgOfGroup");
        }

        return added;
    }


    /**
     * Returns true only when the listener was registered for that group and was removed.
     */
    public synchronized boolean removeIQListener(String groupId,
                                                 MucIQListener mucMessageListener) {
        if (iqListeners != null && iqListeners.containsKey(groupId)) {
            List<MucIQListener> listeners = iqListeners.get(groupId);
            if (listeners != null && listeners.contains(mucMessageListener)) {
                return listeners.remove(mucMessageListener);
            }
        }
        return false;
    }

    public synchronized boolean removeMessageListener(String groupId,
                                                      MucMessageListener mucMessageListener) {
        if (messageListeners != null && messageListeners.containsKey(groupId)) {
            List<MucMessageListener> listeners = messageListeners.get(groupId);
            if (listeners != null && listeners.contains(mucMessageListener)) {
                return listeners.remove(mucMessageListener);
            }
        }
        return false;
    }

    /**
     * Removes by equals and returns true whenever the group has a list, even if the message was
     * not in it. The id stays recorded, so any later add of the same id is refused.
     */
    public synchronized boolean removeMessage(MucMessage mucMsg) {
        if (mucMsg != null) {
            String groupId = mucMsg.getGroupId();
            if (!TextUtils.isEmpty(groupId)) {
                LinkedList<MucMessage> localList = messagesByGroup.get(groupId);
                if (localList != null) {
                    localList.remove(mucMsg);
                    scheduleRefresh(groupId, refreshWhat);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the map entry only for an id already stored. The group list itself is not touched;
     * the id is recorded if new, and a refresh is scheduled.
     */
    public synchronized void updateMessage(MucMessage mm) {
        if (mm != null) {
            String msgId = String.valueOf(mm.getMsgId());
            if (!TextUtils.isEmpty(msgId)) {
                MyLog.log("添加一条大群消息到缓存:" + mm.toString());
                // 只更新已缓存的消息
                if (messagesById.containsKey(msgId)) {
                    messagesById.put(msgId, mm);
                    // 记录消息id，用于去重
                    checkAndRecordMsgId(mm.getMsgId(), mm.getGroupId());
                    scheduleRefresh(mm.getGroupId(), refreshWhat);
                }

            }
        }

    }


    /**
     * With notify true, the group's messages and ids are all cleared. With false, only the last 10
     * entries survive, so 25 messages lose their first 15, and those ids are forgotten so a later
     * pull can bring them back. Listeners get onDataSetChanged either way.
     */
    public synchronized void trimMessages(String groupId, boolean notify) {
        LinkedList<MucMessage> localList = messagesByGroup.get(groupId);
        List<Long> mids = msgIdsByGroup.get(groupId);
        if (notify) {
            if (localList != null) {
                localList.clear();
            }
            if (mids != null) {
                mids.clear();
            }
        } else {
            while (localList != null && localList.size() > 10) {
                MucMessage msg = localList.removeFirst();
                if (msg != null && mids != null && mids.contains(msg.getMsgId())) {
                    MyLog.log("groupId:" + groupId + ",删除msgId:" + msg.getMsgId());
                    // Long.valueOf selects remove(Object), removing the id by value instead of by
                    // index.
                    mids.remove(Long.valueOf(msg.getMsgId()));
                }
            }
        }
        dispatchEvent(groupId, MucMessageEvent.dataSetChanged);
    }

    public void dispatchJidEvent(String jid, String eventContent) {
        // Events for jids whose account is not a group chat are dropped.
        if (JIDUtils.isMuc(JIDUtils.getAccount(jid))) {
            dispatchStringEvent(JIDUtils.getGroupId(jid), eventContent);
        }
    }

    public synchronized void notifyGroupAction(String groupId,
                                               RESULT_GROUP_ACTION result) {

        if (iqListeners != null && iqListeners.containsKey(groupId)) {
            List<MucIQListener> listeners = iqListeners.get(groupId);
            if (listeners != null && listeners.size() > 0) {
                for (MucIQListener listener : listeners) {
                    listener.onGroupActionResult(groupId, result);
                }
            }
        }
    }
}

/*
 * Process-wide state and network access for sixin messages. One lazily created instance holds the
 * recent conversations and the listeners, while a static map keyed by target id caches each
 * target's messages. Static flags record loading state and the chat currently open. Public methods
 * check the network and start AsyncTasks. SendMessageTask and DeleteMessageTask call back into
 * postMessage or deleteMessageRemote, then into refreshMessages or removeMessage. Every request
 * carries the account's user id as uuid, and each HTTP method returns the raw response text, or
 * null after an IOException.
 */
package com.xiaomi.channel.sixin;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SixinManager {

    /**
     * Created on the first getInstance call.
     */
    private static SixinManager instance;

    public static int totalNewMsgCount = -1;

    // 每次从服务器拉去的聊天记录的条数
    int pageSize = 20;

    /**
     * Target of the chat currently open; refresh reloads its messages only when this is non-empty.
     */
    public static String currentTargetId = null;

    /**
     * These static flags are shared by every screen and task in the process.
     */
    public static boolean loading = false;

    public static boolean refreshing = false;

    public static boolean loadingMore = false;

    public static boolean hasMore = false;

    public static boolean sending = false;
    /** True while a sixin screen is shown, so a pushed message needs no notification. */
    public static boolean isForeground = false;

    /**
     * Being static, this outlives any instance state. Lookups are exact on the id string, while
     * findConversation compares ids ignoring case.
     */
    static Map<String, List<SixinMessage>> messageCache = new HashMap<String, List<SixinMessage>>();

    // 保存最近的会话
    final List<ConversationItem> conversations = new ArrayList<ConversationItem>();

    // 更新sixin的监听器
    public List<LoadCallback> listeners = new ArrayList<LoadCallback>();

    private SixinManager() {
    }

    /**
     * Used only in getInstance, where it covers both the null check and the creation, so two
     * threads cannot create two instances.
     */
    static Object lock = new Object();

    public static SixinManager getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new SixinManager();
            }
            return instance;
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener gets one callback per notification.
     */
    public void addListener(LoadCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoadCallback listener) {
        listeners.remove(listener);
    }

    void notifyListenersStart() {
        // Iterates the live ArrayList, so a listener must not add or remove listeners from inside
        // its callback.
        for (LoadCallback listener : listeners) {
            listener.onLoadStarted();
        }
    }

    void notifyListenersEnd() {
        // SendMessageTask and removeMessage both end their updates here.
        for (LoadCallback listener : listeners) {
            listener.onLoadFinished();
        }
    }

    public List<SixinMessage> getMessages(String targetId) {
        // Returns the cached list itself, or null if the target was never added or refreshed;
        // callers see later changes to it.
        return messageCache.get(targetId);
    }

    public List<ConversationItem> getConversations() {
        return conversations;
    }

    public void addMessage(String targetId, SixinMessage msg) {
        // The list is created on first use, and putting it back when it already exists changes
        // nothing.
        List<SixinMessage> messages = messageCache.get(targetId);
        if (null == messages) {
            messages = new ArrayList<SixinMessage>();
        }
        messages.add(msg);
        messageCache.put(targetId, messages);
    }

    public void refreshConversations(Context context) {
        // With no network, the list is cleared and listeners get onLoadStarted, not
        // onLoadFinished; otherwise LoadConversationsTask does the fetch.
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.search_fri_failed_network,
                    Toast.LENGTH_SHORT).show();
            conversations.clear();
            notifyListenersStart();
        } else {
            new LoadConversationsTask(this, context).execute();
        }
    }

    public void refreshMessages(Context context, String targetId,
            LoadMode composeRefreshType) {
        MyLog.logDebug("composeRefreshType = " + composeRefreshType.name());
        List<SixinMessage> msgs = messageCache.get(targetId);
        if (null == msgs) {
            msgs = new ArrayList<SixinMessage>();
        }
        // The list is stored before the task starts, so the task receives the same object that
        // getMessages returns.
        messageCache.put(targetId, msgs);
        new LoadMessagesTask(this, composeRefreshType, msgs, context, targetId)
                .execute();
    }

    public void loadMessages(Context context, String targetId,
            boolean showDialog) {
        // When online, starts a DeleteConversationTask for targetId. showDialog is passed on, and
        // it also decides whether the offline toast appears.
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (showDialog) {
                Toast.makeText(context, R.string.search_fri_failed_network,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            new DeleteConversationTask(this, context, targetId, showDialog)
                    .execute();
        }
    }

    /**
     * A pushed sixin: the intro thread is stamped, and the conversation list and the open chat
     * are loaded again.
     */
    public void refresh(Context context, boolean newMessage) {
        updateIntroThread(context, newMessage);
        refreshConversations(context);
        if (!TextUtils.isEmpty(currentTargetId)) {
            refreshMessages(context, currentTargetId, LoadMode.REFRESH);
        }
    }

    public void syncConversations(Context context) {
        new MarkIntroReadTask(this, context).execute();
    }

    /**
     * Updates or creates the threads row for the buddy id found from the full account of "500".
     * The time is always set to now. The body is the intro text, or the new-message tip with
     * unread_count 1 when newMessage is true. On an existing row with newMessage false,
     * unread_count is left unchanged.
     */
    public void updateIntroThread(Context context, boolean newMessage) {
        int intro_id = WifiMessage$Buddy.getIdByAccountName(
                JIDUtils.getFullAccount("500"), context);
        Cursor c = context.getContentResolver().query(WifiMessage.Threads.CONTENT_URI,
                new String[] { "sms_id" }, "buddy_id= ?",
                new String[] { intro_id + "" }, null);
        // moveToFirst is false when no thread exists yet, and then a row is inserted with buddy_id
        // set.
        if (c.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("sms_time", System.currentTimeMillis() + "");
            if (!newMessage) {
                cv.put("sms_body", context.getString(R.string.sixin_introduce));
            } else {
                cv.put("unread_count", 1);
                cv.put("sms_body", context.getString(R.string.sixin_new_message_tip));
            }
            context.getContentResolver().update(
                    WifiMessage.Threads.CONTENT_URI, cv, "buddy_id=?",
                    new String[] { intro_id + "" });
        } else {
            ContentValues cv = new ContentValues();
            cv.put("sms_time", System.currentTimeMillis() + "");
            cv.put("buddy_id", intro_id + "");
            if (newMessage) {
                cv.put("sms_body", context.getString(R.string.sixin_new_message_tip));
                cv.put("unread_count", 1);
            } else {
                cv.put("sms_body", context.getString(R.string.sixin_introduce));
            }

            context.getContentResolver().insert(WifiMessage.Threads.CONTENT_URI, cv);
        }
        c.close();
    }

    ConversationItem findConversation(String targetId) {
        // Linear scan ignoring case; returns the first match, or null.
        for (int i = 0; i < conversations.size(); i++) {
            ConversationItem conversionItem = conversations.get(i);
            if (targetId.equalsIgnoreCase(conversionItem.targetId)) {
                return conversionItem;
            }
        }
        return null;
    }

    public void removeConversation(String jid) {
        ConversationItem conversation = SixinManager.getInstance()
                .findConversation(jid);
        // A missing conversation gives null, and the list is left unchanged unless it holds a
        // null. The jid's cached messages are dropped either way.
        conversations.remove(conversation);
        messageCache.remove(jid);
    }

    /**
     * 将最新的一条聊天记录更新到会话，并把该会话移到最前面
     */
    public void updateLastMsg(String currentTargetId, String string) {
        // Nothing changes for an empty id, an empty list or an unknown target.
        if (TextUtils.isEmpty(currentTargetId) || conversations.size() == 0) {
            MyLog.logDebug("setlastMsg error");
            return;
        }
        ConversationItem conversation = findConversation(currentTargetId);
        if (null == conversation) {
            return;
        }
        // Only msg is replaced. Moving to index 0 puts the conversation first: with order A,B,C,
        // an update for C gives C,A,B.
        conversation.msg = string;
        conversations.remove(conversation);
        conversations.add(0, conversation);
    }

    /**
     * 重新发送消息
     * */
    public void resendMessage(Context context, SixinMessage message) {
        String msg = message.msg;
        String resource = message.resource;
        int msgType = message.msgType;
        // The message is appended to the cache before the send so it shows immediately; a failed
        // send removes it again.
        addMessage(message.targetId, message);
        // Text, resource and type are read into locals before the task starts, so the send uses
        // the values from this moment.
        new SendMessageTask(this, context, message, msg, resource, msgType)
                .execute();
    }

    /**
     * Posts uuid to the URL built from pmsgUserDeleteUrl.
     */
    public String fetchSixinSettings(Context context) {
        String uuid = XiaoMiAccount.getInstance(context).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        String jsonResult = null;

        String requestUrl = String.format(NetworkEndpoints.pmsgUserDeleteUrl,
                uuid);
        try {
            jsonResult = HttpRequestHelper.postWithApiHosts(context,
                    requestUrl, params);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return jsonResult;
    }

    final String fetchConversations(Context context) {
        String uuid = XiaoMiAccount.getInstance(context).getUserId();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        // The limit is fixed at 20 in the query.
        params.add(new BasicNameValuePair("limit", "20"));

        String jsonResult = null;
        String requestUrl = String.format(NetworkEndpoints.pmsgsUrl, uuid);
        try {
            jsonResult = HttpRequestHelper.getWithParamsAndContext(
                    Uri.parse(requestUrl), params, context);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return jsonResult;
    }

    /**
     * asc is sent as "true" or "false", and limit caps the count; both times go out as decimal
     * strings.
     */
    final String fetchMessages(Context context, String targetId,
            long startTime, long endTime, boolean ascend, int limit) {
        String uuid = XiaoMiAccount.getInstance(context).getUserId();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("targetId", targetId));
        params.add(new BasicNameValuePair("startTime", String.valueOf(startTime)));
        params.add(new BasicNameValuePair("endTime", String.valueOf(endTime)));
        if (ascend) {
            params.add(new BasicNameValuePair("asc", "true"));
        } else {
            params.add(new BasicNameValuePair("asc", "false"));
        }
        params.add(new BasicNameValuePair("limit", "" + limit));
        String jsonResult = null;

        String requestUrl = String.format(NetworkEndpoints.targetPmsgsUrl, uuid,
                targetId);
        try {
            jsonResult = HttpRequestHelper.getWithParamsAndContext(
                    Uri.parse(requestUrl), params, context);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return jsonResult;
    }

    /**
     * targetId and messageId go into both the URL and the POST body.
     */
    String deleteMessageRemote(Context context, String targetId, String messageId) {
        String uuid = XiaoMiAccount.getInstance(context).getUserId();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("targetId", targetId));
        params.add(new BasicNameValuePair("messageId", messageId));
        String jsonResult = null;
        String requestUrl = String.format(NetworkEndpoints.pmsgDeleteUrl, uuid,
                targetId, messageId);

        try {
            jsonResult = HttpRequestHelper.postWithApiHosts(context,
                    requestUrl, params);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return jsonResult;
    }

    public void deleteMessage(final Context context, final String targetId,
            final SixinMessage message) {
        // An empty target or null message returns silently, and being offline shows a toast and
        // starts nothing. The local copy is removed only after the server confirms, in
        // DeleteMessageTask.
        if (TextUtils.isEmpty(targetId) || message == null) {
            return;
        }
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.search_fri_failed_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        new DeleteMessageTask(this, context, targetId, message).execute(new Void[0]);
    }

    final void removeMessage(String jid, SixinMessage message) {
        // A message id is required. Matching is by id ignoring case, and only the first match is
        // removed.
        if (null == message || TextUtils.isEmpty(message.messageId))
            return;
        List<SixinMessage> messages = messageCache.get(jid);
        if (null != messages) {
            for (int i = 0; i < messages.size(); i++) {
                SixinMessage _message = messages.get(i);
                if (message.messageId.equalsIgnoreCase(_message.messageId)) {
                    messages.remove(i);
                    // When the removed message was at index 0 and others remain, the new first
                    // message's text becomes the conversation's last message. For example,
                    // removing m1 from [m1,m2,m3] sets it to m2's text. Removing from any other
                    // position leaves the conversation text alone.
                    if (i == 0 && 0 < messages.size()) {
                        updateLastMsg(jid, messages.get(0).msg);
                    }
                    break;
                }
            }
        }
        // Listeners are notified even when no message matched or no list exists for jid.
        notifyListenersEnd();
    }

    final String postMessage(Context context, String targetId, String msg,
            String resource, String msgType) {
        String uuid = XiaoMiAccount.getInstance(context).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("targetId", targetId));
        params.add(new BasicNameValuePair("msg", msg));
        if (resource == null)
            resource = "";
        params.add(new BasicNameValuePair("resource", resource));

        params.add(new BasicNameValuePair("msgType", msgType));

        String result = null;
        String requestUrl = String.format(NetworkEndpoints.pmsgTargetUrl, uuid,
                targetId);

        try {
            result = HttpRequestHelper.postWithApiHosts(context, requestUrl,
                    params);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return result;
    }

    /**
     * Posts the given comma-separated ids as targetIds to the URL built from pmsgsDeleteUrl.
     */
    final String fetchBuddies(Context context, String targetIds) {
        String uuid = XiaoMiAccount.getInstance(context).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("targetIds", targetIds));
        String jsonResult = null;
        String requestUrl = String.format(NetworkEndpoints.pmsgsDeleteUrl,
                uuid);

        try {
            jsonResult = HttpRequestHelper.postWithApiHosts(context,
                    requestUrl, params);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return jsonResult;
    }

    public void onMessageChanged(SixinMessage message) {
    }

    public String fetchBuddyList(Context context, Object[] arrayOfObject) {
        // Sends the same request as fetchBuddies, but builds targetIds by joining the array with
        // commas; CommonUtils.assertTrue checks for a non-empty array first.
        CommonUtils.assertTrue(arrayOfObject != null && arrayOfObject.length > 0);
        String uuid = XiaoMiAccount.getInstance(context).getUserId();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("targetIds", TextUtils.join(",",
                arrayOfObject)));
        String jsonResult = null;
        String requestUrl = String.format(NetworkEndpoints.pmsgsDeleteUrl,
                uuid);

        try {
            jsonResult = HttpRequestHelper.postWithApiHosts(context,
                    requestUrl, params);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return jsonResult;
    }
}

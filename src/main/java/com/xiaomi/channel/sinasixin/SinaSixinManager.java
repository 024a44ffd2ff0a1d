/*
 * Process-wide coordinator for the Weibo private-message feature: it keeps the cached conversation
 * and contact lists and the callbacks that receive them, and starts the AsyncTasks that talk to
 * the network and the local provider. Listeners are set first (setConversationListener,
 * requestContacts, fetchSuggestions), and the tasks later report through the stored fields.
 * Conversations reload whenever the thread provider changes, via the observer registered at
 * construction. Contacts come from two places: handleRosterResult replaces the list from an XMPP
 * roster reply, while SearchAtUsersTask clears and refills it. Several helpers perform HTTP on the
 * calling thread.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.common.NetworkUtils;
import com.xiaomi.push.service.PushSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.ExtensionIQ;
import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaSixinManager {
    public static final String DMREAD_ACTION = "sinamblog:dmread";
    public static final String ROSTER_RECENT_NAMESPACE = "jabber:iq:rosterrecent";
    public static final String QUERY_TAG = "query";
    public static final String UPLOAD_MSGET_URL = "https://upload.api.weibo.com/2/mss/msget";
    /**
     * The Context from the first getInstance call; later calls with other contexts do not change
     * it.
     */
    final Context context;
    ThreadListCallback conversationListener;
    MessageListCallback contactListener;
    /**
     * Cached thread list; setConversationListener delivers it directly once it is non-null.
     */
    List<Conversation> conversations;
    List<SinaUser> contacts;
    /**
     * Set by fetchSuggestions before its query task starts.
     */
    CursorCallback suggestionListener;

    private static SinaSixinManager instance;

    /**
     * Lazy singleton: the first call creates the instance and registers its content observer;
     * every later call returns it and ignores the argument.
     */
    public static SinaSixinManager getInstance(Context context) {
        if (instance == null) {
            instance = new SinaSixinManager(context);
        }
        return instance;
    }

    private SinaSixinManager(Context context) {
        this.context = context;
        // Using the main handler means the observer's onChange, and so each reload task's start,
        // runs on the main thread.
        ConversationObserver observer =
                new ConversationObserver(this, CommonApplication.getMainHandler());

        // notifyForDescendants is true, so changes under any child URI of the thread table also
        // trigger a reload.
        this.context.getContentResolver().registerContentObserver(
                WifiMessage.SinaThread.CONTENT_URI, true, observer);
    }

    private void loadConversations() {
        new SinaThreadLoadTask(SinaSixinManager.this).execute(new Void[0]);
    }

    /**
     * Asks the application's SNS manager to treat the current third-party account's token as
     * expired; tasks call this when a reply carries code 24003.
     */
    public void onSessionExpired(final Context context) {
        CommonApplication application = AppGlobals.getApplication();
        String sinaName = application.getThirdPartyType();
        application.getSnsManager().onTokenExpired(context, sinaName);
    }

    public void searchAtUsers(Context context, String query) {
        new SearchAtUsersTask(this, context, query).execute(new Void[0]);
    }

    public void deleteMessage(final Context context, final SinaMessage item) {
        // A message with no nick is deleted only from the local provider; one with a nick goes
        // through DeleteMessageTask, which deletes locally only after the server accepts.
        if (item.nick == null) {
            WifiMessage$SinaSms.deleteMessage(context, item.senderId);
            return;
        } else {
            new DeleteMessageTask(this, context, item).execute(new Void[0]);
        }
    }

    public void setConversationListener(ThreadListCallback callback) {
        this.conversationListener = callback;
        // With nothing cached, a load task starts; otherwise the cached list is delivered
        // immediately on the caller's thread.
        if (conversations == null) {
            loadConversations();
        } else {
            conversationListener.onThreadListLoaded(conversations);
        }
    }

    public void requestContacts(MessageListCallback callback) {
        // The method only records the callback and sends a GET IQ; nothing is returned, so the
        // list must come back through contactListener, which SearchAtUsersTask calls.
        this.contactListener = callback;

        String from = JIDUtils.toXiaomiJid(XiaoMiAccount.getInstance(context).getUuid());
        String to = XiaoMiJID.getInstance(context).getFullJid();
        String packet = String.valueOf(ChannelApplication.nextSid(AppGlobals.getApplication()));
        // The IQ carries an empty query element in the rosterrecent namespace and a fresh packet
        // id from the application's sequence.
        IQ iq = new ExtensionIQ();
        iq.setTo(from);
        iq.setFrom(to);
        iq.setType(IQ.Type.GET);
        PacketFields.setChannelId(iq, "21");
        iq.setPacketID(packet);
        List<String> attributes = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        CommonPacketExtension p = new CommonPacketExtension(QUERY_TAG, ROSTER_RECENT_NAMESPACE, attributes, values);
        iq.addExtension(p);
        MyLog.info("sinasixinManager发送：" + iq.toXML());
        PushSender.getInstance(context).sendPacket(iq);
    }

    public void sendMessage(final SinaMessage item) {
        // The message is stored first so its local row id can serve as the outgoing packet id; the
        // route_to extension addresses the peer by Weibo JID.
        long mmid = WifiMessage$SinaSms.insertMessage(context, item);
        CommonPacketExtension p = new CommonPacketExtension("sina_ext", null, "route_to", JIDUtils
                .toWeiboJid(item.peerId));
        List<CommonPacketExtension> list = new ArrayList<CommonPacketExtension>();
        list.add(p);
        MLServiceClient.sendSinaMessage(item.content, String.valueOf(mmid), list, context);
    }

    public void markRead(String packetId) {
        List<String> attrs = new ArrayList<String>();
        attrs.add("id");
        List<String> values = new ArrayList<String>();
        values.add(packetId);
        // Builds a read element carrying the packet id as its id attribute and sends it as an ack
        // for that packet.
        CommonPacketExtension p = new CommonPacketExtension("read", "xm:chat", attrs, values);
        MLServiceClient.sendAckPacket(context, packetId, p);
    }

    /**
     * Blocks on HTTP. Returns null on network failure, an error reply or bad JSON; otherwise it
     * stores the attachment row and returns it with attachmentId set.
     */
    public Attachment fetchAttachmentMeta(String fid, Context context) {
        Attachment attachmentMeta = null;
        String response = null;
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        final String url = String.format(NetworkEndpoints.socialWeiboUrl, uuid);
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("uuid", uuid));
        queryParams.add(new BasicNameValuePair("url",
                "http://upload.api.weibo.com/2/mss/meta_query.json"));
        queryParams.add(new BasicNameValuePair("post", "false"));

        List<NameValuePair> reqParamsBase = new ArrayList<NameValuePair>();
        reqParamsBase.add(new BasicNameValuePair("fid", fid));
        String reqParams = NetworkUtils.encodeParams(reqParamsBase);
        queryParams.add(new BasicNameValuePair("params", reqParams));
        try {
            response = HttpRequestHelper.postWithApiHosts(context, url, queryParams);
        } catch (IOException e) {
            MyLog.logException(e);
        }

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.get("result").equals("error")) {
                    // 登录态被中断了，需要重新登录
                    if (json.getString("code").equals("24003")) {
                        onSessionExpired(context);
                    }
                } else {
                    JSONObject data = json.getJSONObject("data");
                    String fileName = data.has("filename") ? data.getString("filename") : null;
                    // Missing fields default to a null name, size 0 and a null extension.
                    long fileSize = data.has("filesize") ? data.getLong("filesize") : 0;
                    String extension = data.has("extension") ? data.getString("extension") : null;
                    String mimeType = null;
                    // Extension matching ignores case, so JPEG maps to image/sina-img; any
                    // extension not listed, or none, leaves mimeType null.
                    if (extension != null) {
                        if (extension.equalsIgnoreCase("amr")) {
                            mimeType = "audio/sina-amr";
                        } else if (extension.equalsIgnoreCase("jpg")
                                || extension.equalsIgnoreCase("png")
                                || extension.equalsIgnoreCase("jpeg")) {
                            mimeType = "image/sina-img";
                        } else if (extension.equalsIgnoreCase("gif")) {
                            mimeType = "image/sina-gif";
                        }
                    }
                    attachmentMeta = new Attachment(mimeType, fileName, fid, "", fileSize, 0);
                    attachmentMeta.attachmentId = WifiMessage.Att.insertAttachment(attachmentMeta, context);
                }
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        return attachmentMeta;
    }

    /**
     * Blocks on HTTP and returns the raw JSON reply, or null after an IOException; callers parse
     * it, as SearchAtUsersTask does.
     */
    final String fetchUserInfo(String uid, Context context) {
        String response = null;
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        final String url = String.format(NetworkEndpoints.socialWeiboUrl, uuid);
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("uuid", uuid));
        queryParams.add(new BasicNameValuePair("url",
                "https://api.weibo.com/2/users/show.json"));
        queryParams.add(new BasicNameValuePair("post", "false"));

        List<NameValuePair> reqParamsBase = new ArrayList<NameValuePair>();
        reqParamsBase.add(new BasicNameValuePair("uid", uid));
        String reqParams = NetworkUtils.encodeParams(reqParamsBase);
        queryParams.add(new BasicNameValuePair("params", reqParams));
        try {
            response = HttpRequestHelper.postWithApiHosts(context, url, queryParams);
        } catch (IOException e) {
            MyLog.logException(e);
        }
        return response;
    }

    /**
     * Fetches a SINA_WEIBO token with a GET, then appends it and fid to UPLOAD_MSGET_URL. Blocks
     * on HTTP.
     */
    public String buildAttachmentUrl(String fid, Context context) {
        String response = null;
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        final String url = String.format(NetworkEndpoints.socialTokenUrl, uuid);
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("uuid", uuid));
        queryParams.add(new BasicNameValuePair("sns_type",
                "SINA_WEIBO"));
        try {
            response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), queryParams, context);
        } catch (IOException e) {
            MyLog.logException(e);
        }

        // If the token fetch fails or returns an error, the URL is still built, with an empty
        // access_token value.
        String token = "";
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.get("result").equals("error")) {
                    if (json.getString("code").equals("24003")) {
                        onSessionExpired(context);
                    }
                } else {
                    JSONObject data = json.getJSONObject("data");
                    token = data.getString("token");
                }
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(UPLOAD_MSGET_URL).append("?").append("access_token=").append(token).append("&fid=")
                .append(fid);
        return sb.toString();
    }

    public void deleteConversation(Context context, String threadId) {
        new SinaBatchDestroyTask(this, context, threadId).execute(new Void[0]);
    }

    public void sendSinaMessage(final String name, Context context) {
        new SinaUserInfoTask(this, name, context).execute(new Void[0]);
    }

    public void fetchSuggestions(String query, CursorCallback callback) {
        this.suggestionListener = callback;
        SinaMessageQueryTask task = new SinaMessageQueryTask(this);
        task.execute(new String[]{query});
    }

    public void handleRosterResult(IQ from) {
        // Reads the query element that requestContacts asks for and keeps only its item children,
        // taking their avatar, nick and jid attributes.
        CommonPacketExtension query = PacketFields.getExtension(from, QUERY_TAG);
        if (query != null) {
            // A fresh list replaces the field rather than clearing the old one, so earlier holders
            // keep the previous contacts.
            contacts = new ArrayList<SinaUser>();
            for (CommonPacketExtension p : query.getChildren()) {
                if (p.getElementName().equalsIgnoreCase("item")) {
                    SinaUser user = new SinaUser();
                    user.icon = p.getAttributeValue("avatar");
                    user.nick = p.getAttributeValue("nick");
                    user.sinaId = p.getAttributeValue("jid");
                    contacts.add(user);
                }
            }
        } else {
            MyLog.error("SinaSixinManager receiver a wrong IQ");
        }
        // Posted even when the query element is missing, in which case contacts keep their
        // previous value.
        CommonApplication.getMainHandler().post(new SinaSyncRunnable(this));
    }
}

package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the stranger messages ("sixin") of the API: messages that a user posts to another
 * user, who is told of each by a "pmsg" alert over XMPP, the list of a user's conversations (the
 * last message with each other user and how many of theirs are new) and the messages of one
 * conversation, which reading marks read. A user deletes conversations (some or all) from their own
 * view; the other user keeps the messages.
 */
public class SixinPart implements Part {

    /** One message from one user to another. */
    public static class Message {
        public final String id;
        public final String from;
        public final String to;
        public final String msg;
        public final int msgType;
        public final String resource;
        public final long createdTime;
        public volatile boolean read;
        /** The users who deleted the message from their conversations. */
        public final Set<String> deletedBy = ConcurrentHashMap.newKeySet();

        Message(String id, String from, String to, String msg, int msgType, String resource, long createdTime) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.msg = msg;
            this.msgType = msgType;
            this.resource = resource;
            this.createdTime = createdTime;
        }
    }

    public final List<Message> messages = new CopyOnWriteArrayList<Message>();
    private final AtomicLong ids = new AtomicLong(9000);
    private final AtomicLong lastTime = new AtomicLong();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.http.on("GET", "/v3/user/(\\d+)/pmsgs", this::conversations);
        server.http.on("GET", "/v3/user/(\\d+)/pmsgs/(\\d+)", this::thread);
        server.http.on("POST", "/v3/user/(\\d+)/pmsg/(\\d+)", this::post);
        server.http.on("POST", "/v3/user/(\\d+)/pmsgs/delete",
                request -> delete(request, Arrays.asList(request.param("targetIds", "").split(","))));
        server.http.on("POST", "/v3/user/(\\d+)/pmsg/user/delete", request -> delete(request, null));
    }

    /** A message from one user to another, as the program posts it (and as another user would). */
    public Message send(String from, String to, String msg) throws Exception {
        return add(from, to, msg, 0, "");
    }

    /** Keeps the message and tells the receiver's client that a stranger message came ("pmsg" alert). */
    private Message add(String from, String to, String msg, int msgType, String resource) throws Exception {
        // times stay apart, so that a conversation's messages are ordered by them
        long time = lastTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        Message message = new Message(String.valueOf(ids.incrementAndGet()), from, to, msg, msgType, resource, time);
        messages.add(message);
        Element alert = Xmpp.parse("<message from='" + Store.DOMAIN + "' to='" + to + "@" + Store.DOMAIN + "' id='"
                + server.xmpp.nextId() + "'><alert xmlns='xm:chat' type='pmsg'/></message>");
        Xmpp.setProperty(alert, "type", "alert");
        server.xmpp.deliver(to, alert);
        return message;
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", "ok").put("data", data).toString();
    }

    private static String error(String code) throws Exception {
        return new JSONObject().put("result", "error").put("code", code).put("description", "error " + code)
                .put("reason", "error " + code).toString();
    }

    private JSONObject json(Message m, String user) throws Exception {
        boolean sent = m.from.equals(user);
        return new JSONObject().put("messageId", m.id).put("createdTime", m.createdTime)
                .put("direction", sent ? "0" : "1").put("targetId", sent ? m.to : m.from).put("msg", m.msg)
                .put("msgType", m.msgType).put("resource", m.resource);
    }

    private Object conversations(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        if (user == null) {
            return error("401");
        }
        Map<String, Message> last = new LinkedHashMap<String, Message>();
        Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
        int totalNew = 0;
        for (Message m : messages) {
            if ((m.from.equals(user.id) || m.to.equals(user.id)) && !m.deletedBy.contains(user.id)) {
                String other = m.from.equals(user.id) ? m.to : m.from;
                last.put(other, m);
                if (m.to.equals(user.id) && !m.read) {
                    unread.put(other, unread.getOrDefault(other, 0) + 1);
                    totalNew++;
                }
            }
        }
        List<Message> latest = new ArrayList<Message>(last.values());
        Collections.reverse(latest);
        JSONArray list = new JSONArray();
        int limit = Integer.parseInt(request.param("limit", "20"));
        for (int i = 0; i < latest.size() && i < limit; i++) {
            Message m = latest.get(i);
            String other = m.from.equals(user.id) ? m.to : m.from;
            Store.Account target = server.store.find(other);
            list.put(json(m, user.id).put("orderTime", String.valueOf(m.createdTime))
                    .put("newMsgCount", String.valueOf(unread.getOrDefault(other, 0)))
                    .put("targetNickname", target == null ? other : target.nickname)
                    .put("targetIcon", target == null ? "" : target.icon));
        }
        return ok(new JSONObject().put("list", list).put("totalNewMsgCount", totalNew)
                .put("ts", System.currentTimeMillis()));
    }

    /** The messages with one user between startTime and endTime (both left out), newest first unless asc. */
    private Object thread(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        if (user == null) {
            return error("401");
        }
        String other = request.group(2);
        long start = Long.parseLong(request.param("startTime", "0"));
        long end = Long.parseLong(request.param("endTime", String.valueOf(Long.MAX_VALUE)));
        boolean asc = "true".equals(request.param("asc"));
        int limit = Integer.parseInt(request.param("limit", "20"));
        List<Message> found = new ArrayList<Message>();
        for (Message m : messages) {
            boolean between = (m.from.equals(user.id) && m.to.equals(other)) || (m.from.equals(other) && m.to.equals(user.id));
            if (between && !m.deletedBy.contains(user.id) && m.createdTime > start && m.createdTime < end) {
                found.add(m);
            }
        }
        if (!asc) {
            Collections.reverse(found);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            Message m = found.get(i);
            if (m.to.equals(user.id)) {
                m.read = true;
            }
            list.put(json(m, user.id));
        }
        return ok(new JSONObject().put("list", list).put("ts", System.currentTimeMillis()));
    }

    private Object post(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        String msg = request.param("msg", "");
        if (user == null) {
            return error("401");
        }
        if (server.store.find(request.group(2)) == null || msg.length() == 0) {
            return error("85005");
        }
        Message m = add(user.id, request.group(2), msg, Integer.parseInt(request.param("msgType", "0")),
                request.param("resource", ""));
        return ok(new JSONObject().put("messageId", m.id));
    }

    /** Deletes the user's conversations with the targets, or all of them when targets is null. */
    private Object delete(HttpApi.Request request, List<String> targets) throws Exception {
        Store.Account user = request.owner();
        if (user == null) {
            return error("401");
        }
        for (Message m : messages) {
            String other = m.from.equals(user.id) ? m.to : m.to.equals(user.id) ? m.from : null;
            if (other != null && (targets == null || targets.contains(other))) {
                m.deletedBy.add(user.id);
            }
        }
        return ok(new JSONObject());
    }
}

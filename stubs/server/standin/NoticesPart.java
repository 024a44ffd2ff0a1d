package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the notification centre's server: the notices of each user (friend requests and the
 * other kinds), listed newest first, counted when newer than what the program holds, marked read
 * and deleted; a friend request is accepted or ignored in a batch (friends/put). A new notice is
 * announced to its user by the push server's "relation_friend" alert. Friend requests come from the
 * friends part (friendRequest).
 */
public class NoticesPart implements Part {
    public static final int FRIEND_REQUEST = 1107;
    public static final int ACCEPTED = 3;

    /** One notice, in the shape the notification centre reads. */
    public static class Notice {
        public final long id;
        public final String to;
        public final int msgType;
        public volatile int status;
        public final long createTime = System.currentTimeMillis();
        public final JSONObject msgData;

        Notice(long id, String to, int msgType, JSONObject msgData) {
            this.id = id;
            this.to = to;
            this.msgType = msgType;
            this.msgData = msgData;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("create_time", createTime).put("msg_type", msgType)
                    .put("status", status).put("resource", "").put("msg_data", msgData);
        }
    }

    public final List<Notice> notices = new CopyOnWriteArrayList<Notice>();
    private final AtomicLong ids = new AtomicLong(500);
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.http.on("GET", "/notify/v3/user/(\\d+)/list", this::list);
        server.http.on("GET", "/notify/v3.1/user/(\\d+)/notread", this::notRead);
        server.http.on("POST", "/notify/v3/user/(\\d+)/msg/(\\d+)", r -> update(r, find(r, Long.parseLong(r.group(2))), false));
        server.http.on("POST", "/notify/v3/user/(\\d+)/delete", r -> {
            for (String id : r.param("ids", "").split(",")) {
                update(r, find(r, id.isEmpty() ? 0 : Long.parseLong(id)), true);
            }
            return code(new JSONObject());
        });
        server.http.on("POST", "/notify/v3/user/(\\d+)/deleteall", r -> {
            for (Notice notice : mine(r, r.param("types", ""), Long.parseLong(r.param("msgId", "0")) + 1, 0)) {
                notices.remove(notice);
            }
            return me(r) == null ? HttpApi.err("E_AUTH") : code(new JSONObject());
        });
        server.http.on("POST", "/v3/user/(\\d+)/friends/put", this::handleRequests);
    }

    /** A friend request from one user to another: a notice for the one asked, with the asker in it. */
    public Notice friendRequest(Store.Account from, Store.Account to, String verifyMsg) throws Exception {
        JSONObject data = new JSONObject().put("msg", from.nickname).put("content", from.nickname)
                .put("extra", verifyMsg == null ? "" : verifyMsg)
                .put("icon", from.icon).put("users", new JSONArray().put(new JSONObject().put("nick", from.nickname)
                        .put("uuid", Long.parseLong(from.id))));
        Notice notice = new Notice(ids.incrementAndGet(), to.id, FRIEND_REQUEST, data);
        notices.add(notice);
        server.xmpp.deliver(to.jid(), "<message type='chat' to='" + to.jid() + "' from='" + Store.DOMAIN + "' id='" + server.xmpp.nextId()
                + "'><alert type='relation_friend' timestamp='" + notice.createTime + "'/></message>");
        return notice;
    }

    private Object list(HttpApi.Request request) throws Exception {
        if (me(request) == null) {
            return HttpApi.err("E_AUTH");
        }
        long idEnd = Long.parseLong(request.param("idend", "0"));
        List<Notice> page = mine(request, request.param("types", ""), 0, idEnd);
        JSONArray list = new JSONArray();
        for (int i = 0; i < page.size() && i < Integer.parseInt(request.param("limit", "20")); i++) {
            list.put(page.get(i).toJson());
        }
        return code(new JSONObject().put("list", list));
    }

    private Object notRead(HttpApi.Request request) throws Exception {
        if (me(request) == null) {
            return HttpApi.err("E_AUTH");
        }
        long after = Long.parseLong(request.param("msgId", "0"));
        return code(new JSONObject().put("count", mine(request, request.param("types", ""), after + 1, 0).size()));
    }

    /**
     * friendIds accepted (action 0: the two become friends, the notice is handled) or ignored (the
     * notice goes); "Fail" names the ids that had no request.
     */
    private Object handleRequests(HttpApi.Request request) throws Exception {
        Store.Account me = request.owner();
        if (me == null) {
            return HttpApi.err("E_AUTH");
        }
        StringBuilder fail = new StringBuilder();
        for (String friendId : request.param("friendIds", "").split(",")) {
            Notice found = openRequest(me.id, friendId);
            Store.Account friend = server.store.find(friendId);
            if (found == null || friend == null) {
                fail.append(fail.length() > 0 ? "," : "").append(friendId);
            } else if ("0".equals(request.param("action"))) {
                server.part(FriendsPart.class).befriend(me, friend);
                found.status = ACCEPTED;
            } else {
                notices.remove(found);
            }
        }
        return HttpApi.ok(new JSONObject().put("Fail", fail.toString()));
    }

    /** The friend request from that user to the user "to" that is not accepted yet, or null. */
    Notice openRequest(String to, String friendId) throws Exception {
        Notice found = null;
        for (Notice notice : notices) {
            if (notice.to.equals(to) && notice.msgType == FRIEND_REQUEST && notice.status != ACCEPTED
                    && friendId.equals(notice.msgData.getJSONArray("users").getJSONObject(0).optString("uuid"))) {
                found = notice;
            }
        }
        return found;
    }

    /** The asking user's notices of those types (all when empty), with fromId <= id and id < toId (0: no bound), newest first. */
    private List<Notice> mine(HttpApi.Request request, String types, long fromId, long toId) {
        Store.Account me = me(request);
        List<String> wanted = Arrays.asList(types.split(","));
        List<Notice> result = new ArrayList<Notice>();
        for (Notice notice : notices) {
            if (me != null && notice.to.equals(me.id) && (types.isEmpty() || wanted.contains(String.valueOf(notice.msgType)))
                    && notice.id >= fromId && (toId <= 0 || notice.id < toId)) {
                result.add(0, notice);
            }
        }
        return result;
    }

    /**
     * The user whose notices a request asks for: the owner of its token, or for the notify paths,
     * which carry none (only a signature made with the program's hidden key, not checked here), the
     * user that the path and the uuid name.
     */
    private Store.Account me(HttpApi.Request request) {
        Store.Account owner = request.owner();
        if (owner == null && request.group(1).equals(request.param("uuid"))) {
            owner = server.store.find(request.group(1));
        }
        return owner;
    }

    private Notice find(HttpApi.Request request, long id) {
        for (Notice notice : mine(request, "", 0, 0)) {
            if (notice.id == id) {
                return notice;
            }
        }
        return null;
    }

    /** Marks a notice read (status 1), or deletes it. */
    private Object update(HttpApi.Request request, Notice notice, boolean delete) throws Exception {
        if (notice == null) {
            return new JSONObject().put("code", 1).toString();
        }
        if (delete) {
            notices.remove(notice);
        } else if (notice.status <= 0) {
            notice.status = 1;
        }
        return code(new JSONObject());
    }

    private static String code(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data).toString();
    }
}

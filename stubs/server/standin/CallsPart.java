package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the call relay manager: voip/channel/add opens a relay channel for a caller and the
 * friend called, voip/groupchannel/add puts a member into the channel of a group's call, the leave
 * paths take a member out, voip/groupusers answers who is in a group's channel. The
 * channel itself goes to the member as the relay manager's "cinfo" message over the push server
 * ("session;{S, R}"), and the members of a group channel are told who is in it ("lsusers"). Call
 * requests, invites, acks and drops go between the users themselves (Xmpp routes them). A
 * channel's media server is the stand-in's STUN address, which drops media: no audio goes through.
 */
public class CallsPart implements Part {
    /** One relay channel: its members' user ids with their media ids, and the group of a group call. */
    public static class Channel {
        public final int cid;
        public final String gid;
        public final Map<String, Integer> members = new ConcurrentHashMap<String, Integer>();

        Channel(int cid, String gid) {
            this.cid = cid;
            this.gid = gid;
        }
    }

    public final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
    private final AtomicInteger ids = new AtomicInteger(7000);
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.http.on("POST", "/v3/user/(\\d+)/voip/channel/add", this::addChannel);
        server.http.on("POST", "/v3/user/(\\d+)/voip/groupchannel/add", this::joinGroupChannel);
        server.http.on("POST", "/v3/user/(\\d+)/voip/(?:group)?channel/leave", this::leave);
        server.http.on("GET", "/v3/user/(\\d+)/voip/groupusers", this::groupUsers);
    }

    /** The caller's side (cookie, timestamp, uid, server) and the friend's (the same keys ending in 2). */
    private Object addChannel(HttpApi.Request request) throws Exception {
        Store.Account caller = request.owner();
        Store.Account friend = server.store.find(request.param("fid"));
        if (caller == null || friend == null || !caller.friends.contains(friend.id)) {
            return HttpApi.err(caller == null ? "E_AUTH" : "E_NotFriend");
        }
        Channel channel = new Channel(ids.incrementAndGet(), null);
        channels.put(channel.cid, channel);
        JSONObject info = side(channel, caller.id, "");
        JSONObject other = side(channel, friend.id, "2");
        for (Iterator<String> keys = other.keys(); keys.hasNext();) {
            String key = keys.next();
            info.put(key, other.get(key));
        }
        tell(caller, "cinfo", request.param("sid") + ";" + new JSONObject().put("S", "ok").put("R", info));
        return HttpApi.ok(info);
    }

    private Object joinGroupChannel(HttpApi.Request request) throws Exception {
        Store.Account member = request.owner();
        String gid = request.param("gid");
        if (member == null || gid == null) {
            return HttpApi.err("E_AUTH");
        }
        Channel channel = groupChannel(gid);
        if (channel == null) {
            channel = new Channel(ids.incrementAndGet(), gid);
            channels.put(channel.cid, channel);
        }
        JSONObject info = side(channel, member.id, "");
        tell(member, "cinfo", request.param("sid") + ";" + new JSONObject().put("S", "ok").put("R", info));
        tellMembers(channel);
        return HttpApi.ok(info);
    }

    private Object leave(HttpApi.Request request) throws Exception {
        Store.Account member = request.owner();
        Channel channel = channels.get(Integer.valueOf(request.param("cid", "0")));
        if (member == null || channel == null || !String.valueOf(channel.members.get(member.id)).equals(request.param("uid"))) {
            return HttpApi.err("E_NoChannel");
        }
        channel.members.remove(member.id);
        if (channel.members.isEmpty()) {
            channels.remove(channel.cid);
        } else if (channel.gid != null) {
            tellMembers(channel);
        }
        return HttpApi.ok("");
    }

    private Object groupUsers(HttpApi.Request request) throws Exception {
        Store.Account member = request.owner();
        Channel channel = groupChannel(request.param("gid"));
        if (member == null || channel == null || !channel.members.containsKey(member.id)) {
            return HttpApi.err("E_NoChannel");
        }
        tell(member, "lsusers", users(channel));
        return HttpApi.ok(users(channel));
    }

    public Channel groupChannel(String gid) {
        for (Channel channel : channels.values()) {
            if (channel.gid != null && channel.gid.equals(gid)) {
                return channel;
            }
        }
        return null;
    }

    /** A member's way into the channel: a media id, a cookie and the media server. */
    private JSONObject side(Channel channel, String userId, String suffix) throws Exception {
        int uid = ids.incrementAndGet();
        channel.members.put(userId, uid);
        JSONObject media = new JSONObject().put("ip", 0x0100007F)
                .put("tcp", new JSONArray().put(server.stun.port())).put("udp", new JSONArray().put(server.stun.port()));
        return new JSONObject().put("cid", channel.cid).put("uid" + suffix, uid)
                .put("cookie" + suffix, server.store.randomHex(16)).put("timestamp" + suffix, (int) (System.currentTimeMillis() / 1000))
                .put("server" + suffix, new JSONArray().put(media));
    }

    /** "uid_mediaId;uid_mediaId" of the members in the channel. */
    private static String users(Channel channel) throws Exception {
        StringBuilder users = new StringBuilder();
        for (Map.Entry<String, Integer> member : channel.members.entrySet()) {
            users.append(users.length() > 0 ? ";" : "").append(member.getKey()).append('_').append(member.getValue());
        }
        return new JSONObject().put("cid", channel.cid).put("onlineUid_YYid", users.toString()).toString();
    }

    private void tellMembers(Channel channel) throws Exception {
        for (String userId : channel.members.keySet()) {
            tell(server.store.find(userId), "lsusers", users(channel));
        }
    }

    /** A message of the relay manager to a user, as the push server hands server messages: a "sim" element. */
    private void tell(Store.Account to, String type, String content) throws Exception {
        org.w3c.dom.Element message = Xmpp.parse("<message type='chat'><sim app_id='voip'/></message>");
        message.setAttribute("to", to.jid());
        message.setAttribute("from", Store.DOMAIN);
        message.setAttribute("id", server.xmpp.nextId());
        Xmpp.child(message, "sim").setAttribute("type", type);
        Xmpp.child(message, "sim").setAttribute("content", content);
        server.xmpp.deliver(to.jid(), message);
    }
}

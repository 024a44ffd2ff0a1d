package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the group service: the group chats of a few friends ("groups", GroupManager:
 * created with a name and invitees, listed per user, left) and the big groups ("mucs", BigGroupApi:
 * created, listed, their members, roles, names and nicknames, invitations and leaving), and the
 * group messages that the program sends through XMPP: a message to a group JID goes to the other
 * members, and a big group message gets the group's next sequence, which the sender is told of.
 */
public class GroupsPart implements Part {
    static final String GROUP_DOMAIN = ".group@" + Store.DOMAIN;
    static final String MUC_DOMAIN = ".muc@" + Store.DOMAIN;
    static final int ROLE_MEMBER = 2;
    static final int ROLE_ADMIN = 3;
    static final int ROLE_OWNER = 4;
    /** Privilege of one who may edit the group's name and description. */
    static final String PRIV_EDIT = "7";

    /** A group chat of a few friends. */
    public static class Group {
        public final String guid;
        public volatile String name;
        public final Set<String> members = new CopyOnWriteArraySet<String>();

        Group(String guid) {
            this.guid = guid;
        }
    }

    /** A member of a big group: the role (2 member, 3 admin, 4 owner) and the nickname in it. */
    public static class Member {
        public final String id;
        public volatile int role;
        public volatile String nick;
        public final long joinTime = System.currentTimeMillis();

        Member(String id, int role, String nick) {
            this.id = id;
            this.role = role;
            this.nick = nick;
        }
    }

    /** A big group. */
    public static class Muc {
        public final String gid;
        public final String owner;
        public volatile String name;
        public volatile String description = "";
        /** The address that the creator's client sent with the new group. */
        public volatile String locationInfo = "";
        public final long createTime = System.currentTimeMillis();
        public final Map<String, Member> members = new LinkedHashMap<String, Member>();
        /** The sequence of the group's last message. */
        public final AtomicLong seq = new AtomicLong();
        /** The bodies of the group's messages, in order. */
        public final List<String> bodies = new ArrayList<String>();

        Muc(String gid, String owner) {
            this.gid = gid;
            this.owner = owner;
        }
    }

    public final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
    public final Map<String, Muc> mucs = new ConcurrentHashMap<String, Muc>();
    private final AtomicLong ids = new AtomicLong(700);
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        HttpApi http = server.http;
        http.on("GET", "/v3/user/(\\d+)/groups", this::userGroups);
        http.on("POST", "/v3/group/(\\w+)/members", this::inviteToGroup);
        http.on("GET", "/v3/group/(\\w+)/status", this::groupStatus);
        http.on("POST", "/v3/group/(\\w+)/members/delete", this::leaveGroup);
        http.on("GET", "/v3/user/(\\d+)/members/coreinfo", this::membersInfo);
        http.on("GET", "/v3/user/(\\d+)/mucs", this::userMucs);
        http.on("GET", "/v3/user/(\\d+)/muc/maxconfig", r -> r.owner() == null ? null
                : code(0, new JSONObject().put("groupmax", 10).put("membermax", 100).put("supermembermax", 500)));
        http.on("POST", "/v3/user/(\\d+)/group", this::newMuc);
        http.on("GET", "/v3/user/(\\d+)/muc/(\\d+)", this::mucInfo);
        http.on("GET", "/v3/user/(\\d+)/muc/(\\d+)/members", this::mucMembers);
        http.on("POST", "/v3/user/(\\d+)/muc/(\\d+)/invitation", this::inviteToMuc);
        http.on("POST", "/v3/user/(\\d+)/muc/(\\d+)/put", this::updateMuc);
        http.on("POST", "/v3/user/(\\d+)/muc/(\\d+)/member/nick/put", this::updateNick);
        http.on("POST", "/v3/user/(\\d+)/muc/(\\d+)/affiliation", this::changeRole);
        http.on("POST", "/v3/user/(\\d+)/muc/(\\d+)/member/delete", this::removeFromMuc);
        server.xmpp.addHandler(this::groupMessage);
    }

    /** A big group made by a user, with the given friends in it: how a test sets up a group the user is in. */
    public Muc createMuc(Store.Account owner, String name, Store.Account... members) {
        Muc muc = new Muc(String.valueOf(ids.incrementAndGet()), owner.id);
        muc.name = name;
        muc.members.put(owner.id, new Member(owner.id, ROLE_OWNER, owner.nickname));
        for (Store.Account member : members) {
            muc.members.put(member.id, new Member(member.id, ROLE_MEMBER, member.nickname));
        }
        mucs.put(muc.gid, muc);
        return muc;
    }

    /** A group chat of a user and friends, as a test sets one up. */
    public Group createGroup(String name, Store.Account... members) {
        Group group = new Group(String.valueOf(ids.incrementAndGet()));
        group.name = name;
        for (Store.Account member : members) {
            group.members.add(member.id);
        }
        groups.put(group.guid, group);
        return group;
    }

    private static String code(int code, Object data) throws Exception {
        JSONObject answer = new JSONObject().put("code", code);
        if (data != null) {
            answer.put("data", data);
        } else if (code != 0) {
            answer.put("description", "error " + code);
        }
        return answer.toString();
    }

    private static String others(Group group, String self) {
        StringBuilder sb = new StringBuilder();
        for (String member : group.members) {
            if (!member.equals(self)) {
                sb.append(sb.length() > 0 ? "," : "").append(member);
            }
        }
        return sb.toString();
    }

    // ---- group chats of friends ----

    private Object userGroups(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        if (user == null) {
            return HttpApi.err("401");
        }
        JSONArray list = new JSONArray();
        for (Group group : groups.values()) {
            if (group.members.contains(user.id)) {
                list.put(new JSONObject().put("guid", group.guid).put("gname", group.name == null ? "" : group.name)
                        .put("members", others(group, user.id)));
            }
        }
        return HttpApi.ok(list);
    }

    /** guid 0 creates a group of the user and the invitees, who must be the user's friends; another guid invites. */
    private Object inviteToGroup(HttpApi.Request request) throws Exception {
        Store.Account user = request.user();
        if (user == null) {
            return HttpApi.err("401");
        }
        Group group;
        if ("0".equals(request.group(1))) {
            group = new Group(String.valueOf(ids.incrementAndGet()));
            group.name = request.param("gname", "");
            group.members.add(user.id);
        } else {
            group = groups.get(request.group(1));
            if (group == null || !group.members.contains(user.id)) {
                return HttpApi.err("104");
            }
        }
        List<String> invitees = new ArrayList<String>();
        for (String id : request.param("invitees_id", "").split(",")) {
            if (id.length() == 0) {
                continue;
            }
            if (!user.friends.contains(id)) {
                return HttpApi.err("105");
            }
            if (group.members.contains(id)) {
                return HttpApi.err("108");
            }
            invitees.add(id);
        }
        group.members.addAll(invitees);
        groups.put(group.guid, group);
        return HttpApi.ok(new JSONObject().put("guid", group.guid).put("unsupported", new JSONArray()));
    }

    private Object groupStatus(HttpApi.Request request) throws Exception {
        Store.Account user = request.user();
        Group group = groups.get(request.group(1));
        if (user == null || group == null || !group.members.contains(user.id)) {
            return HttpApi.err("104");
        }
        JSONArray members = new JSONArray();
        for (String id : others(group, user.id).split(",")) {
            if (id.length() > 0) {
                members.put(id);
            }
        }
        return HttpApi.ok(new JSONObject().put("members", members));
    }

    private Object leaveGroup(HttpApi.Request request) throws Exception {
        Store.Account user = request.user();
        Group group = groups.get(request.group(1));
        if (user == null || group == null || !group.members.remove(user.id)) {
            return HttpApi.err("104");
        }
        return HttpApi.ok(null);
    }

    /** Names and icons of the users in "members". */
    private Object membersInfo(HttpApi.Request request) throws Exception {
        if (request.owner() == null) {
            return HttpApi.err("401");
        }
        JSONArray list = new JSONArray();
        for (String id : request.param("members", "").split(",")) {
            Store.Account member = server.store.find(id);
            if (member != null) {
                list.put(new JSONObject().put("username", member.id).put("nickname", member.nickname)
                        .put("icon", member.icon).put("v", 0));
            }
        }
        return HttpApi.ok(list);
    }

    // ---- big groups ----

    /** The group as one member sees it, with its members: role, nickname and privileges are the member's. */
    private JSONObject info(Muc muc, String userId) throws Exception {
        Member me = muc.members.get(userId);
        Store.Account owner = server.store.find(muc.owner);
        String privs = me == null ? "1" : me.role >= ROLE_ADMIN ? PRIV_EDIT : "";
        JSONArray members = new JSONArray();
        for (Member member : muc.members.values()) {
            members.put(member(member));
        }
        return new JSONObject().put("groupId", muc.gid).put("ownerId", muc.owner).put("groupName", muc.name)
                .put("description", muc.description).put("createTime", muc.createTime)
                .put("groupMemberCount", muc.members.size()).put("myRole", me == null ? 0 : me.role)
                .put("nick", me == null ? "" : me.nick).put("ownerName", owner == null ? "" : owner.nickname)
                .put("isAcceptMsg", 0).put("privs", privs).put("memberList", members);
    }

    /** A member as the program reads one. */
    private JSONObject member(Member member) throws Exception {
        Store.Account account = server.store.find(member.id);
        return new JSONObject().put("account", member.id).put("nick", member.nick)
                .put("iconUrl", account == null ? "" : account.icon).put("joinTime", member.joinTime)
                .put("role", member.role);
    }

    private Muc muc(HttpApi.Request request) {
        Store.Account user = request.owner();
        Muc muc = mucs.get(request.group(2));
        return user == null || muc == null || !muc.members.containsKey(user.id) ? null : muc;
    }

    private Object userMucs(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        if (user == null) {
            return code(401, null);
        }
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Muc muc : mucs.values()) {
            if (muc.members.containsKey(user.id)) {
                all.add(info(muc, user.id));
            }
        }
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "50"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            list.put(all.get(i));
        }
        return code(0, new JSONObject().put("cnt", all.size()).put("list", list));
    }

    private Object newMuc(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        String name = request.param("name", "");
        if (user == null || name.length() == 0) {
            return code(user == null ? 401 : 400, null);
        }
        Muc muc = createMuc(user, name);
        muc.locationInfo = request.param("locationInfo", "");
        return code(0, new JSONObject().put("gid", Long.parseLong(muc.gid)));
    }

    private Object mucInfo(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        Muc muc = mucs.get(request.group(2));
        if (user == null || muc == null) {
            return code(45004, null);
        }
        return code(0, info(muc, user.id));
    }

    private Object mucMembers(HttpApi.Request request) throws Exception {
        Muc muc = muc(request);
        if (muc == null) {
            return code(45004, null);
        }
        List<Member> all = new ArrayList<Member>(muc.members.values());
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "50"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            list.put(member(all.get(i)));
        }
        return code(0, new JSONObject().put("cnt", all.size()).put("list", list));
    }

    /** Admins and the owner add the friends in "to" to the group. */
    private Object inviteToMuc(HttpApi.Request request) throws Exception {
        Muc muc = muc(request);
        Store.Account user = request.owner();
        if (muc == null || muc.members.get(user.id).role < ROLE_ADMIN) {
            return code(45004, null);
        }
        for (String id : request.param("to", "").split(",")) {
            Store.Account invitee = server.store.find(id);
            if (invitee != null && !muc.members.containsKey(invitee.id)) {
                muc.members.put(invitee.id, new Member(invitee.id, ROLE_MEMBER, invitee.nickname));
            }
        }
        return code(0, null);
    }

    /** Admins and the owner change the group's name and description. */
    private Object updateMuc(HttpApi.Request request) throws Exception {
        Muc muc = muc(request);
        if (muc == null || muc.members.get(request.owner().id).role < ROLE_ADMIN) {
            return code(45004, null);
        }
        muc.name = request.param("name", muc.name);
        muc.description = request.param("description", muc.description);
        return code(0, null);
    }

    private Object updateNick(HttpApi.Request request) throws Exception {
        Muc muc = muc(request);
        String nick = request.param("nick", "");
        if (muc == null || nick.length() == 0) {
            return code(45004, null);
        }
        muc.members.get(request.owner().id).nick = nick;
        return code(0, null);
    }

    /** The user's entry and that of the member whose id the parameter names, in the group; null when either is not in it. */
    private Member[] meAndMember(Muc muc, HttpApi.Request request, String param) {
        Member target = muc == null ? null : muc.members.get(request.param(param, ""));
        return target == null ? null : new Member[] {muc.members.get(request.owner().id), target};
    }

    /** The owner makes a member admin ("admin") or an admin member again ("member"); an admin may step down. */
    private Object changeRole(HttpApi.Request request) throws Exception {
        Member[] members = meAndMember(muc(request), request, "id");
        if (members == null) {
            return code(45004, null);
        }
        Member me = members[0];
        Member target = members[1];
        boolean stepDown = me == target && me.role == ROLE_ADMIN && "member".equals(request.param("type"));
        if (!stepDown && (me.role != ROLE_OWNER || target.role == ROLE_OWNER)) {
            return code(45003, null);
        }
        target.role = "admin".equals(request.param("type")) ? ROLE_ADMIN : ROLE_MEMBER;
        return code(0, null);
    }

    /** A member leaves ("deleteId" is the user), or the owner or an admin removes one of lower rank. */
    private Object removeFromMuc(HttpApi.Request request) throws Exception {
        Muc muc = muc(request);
        Member[] members = meAndMember(muc, request, "deleteId");
        if (members == null) {
            return code(45004, null);
        }
        if (members[0] != members[1] && members[0].role <= members[1].role) {
            return code(45003, null);
        }
        muc.members.remove(members[1].id);
        return code(0, null);
    }

    // ---- group messages ----

    /**
     * A message to a group JID goes to the group's other members, from the group's JID with the
     * sender as the resource; a group chat's message names the sender, the group's name and its
     * members in its group element (verb "sendmsg"), as the members' clients read it. A big
     * group's message is numbered with the group's next sequence (its id, as the program reads it)
     * and carries the sequence, time and the sender's nickname; the sender gets the sequence back
     * in a "sent" message that names its own id.
     */
    private boolean groupMessage(Xmpp.Session session, Element stanza) throws Exception {
        String to = stanza.getAttribute("to");
        if (!"message".equals(stanza.getTagName()) || !(to.endsWith(GROUP_DOMAIN) || to.endsWith(MUC_DOMAIN))) {
            return false;
        }
        String sender = Store.bareId(session.jid);
        String groupJid = Xmpp.bareJid(to);
        if (to.endsWith(GROUP_DOMAIN)) {
            Group group = groups.get(Store.bareId(to).replace(".group", ""));
            Element ext = Xmpp.child(stanza, "group");
            if (group != null && group.members.contains(sender) && ext != null) {
                ext.setAttribute("verb", "sendmsg");
                ext.setAttribute("subject", sender);
                ext.setAttribute("gname", group.name == null ? "" : group.name);
                ext.setAttribute("allmembers", String.join(",", group.members));
                for (String member : group.members) {
                    if (!member.equals(sender)) {
                        Element copy = (Element) stanza.cloneNode(true);
                        copy.setAttribute("from", groupJid + "/" + sender);
                        copy.setAttribute("to", member + "@" + Store.DOMAIN);
                        server.xmpp.deliver(member, copy);
                    }
                }
            }
            return true;
        }
        Muc muc = mucs.get(Store.bareId(to).replace(".muc", ""));
        Member from = muc == null ? null : muc.members.get(sender);
        if (from == null) {
            return true;
        }
        long seq = muc.seq.incrementAndGet();
        long time = System.currentTimeMillis();
        Element body = Xmpp.child(stanza, "body");
        muc.bodies.add(body == null ? "" : body.getTextContent());
        String metainfo = "<metainfo xmlns='xm:chat'><seq>" + seq + "</seq><time>" + time + "</time><nick>"
                + escape(from.nick) + "</nick></metainfo>";
        for (String member : muc.members.keySet()) {
            if (member.equals(sender)) {
                continue;
            }
            Element copy = (Element) stanza.cloneNode(true);
            copy.setAttribute("from", groupJid + "/" + sender);
            copy.setAttribute("to", member + "@" + Store.DOMAIN);
            copy.setAttribute("id", String.valueOf(seq));
            copy.appendChild(copy.getOwnerDocument().importNode(Xmpp.parse(metainfo), true));
            if (!"muc".equals(Xmpp.property(copy, "type"))) {
                Xmpp.setProperty(copy, "type", "muc");
            }
            server.xmpp.deliver(member, copy);
        }
        Element sent = Xmpp.parse("<message from='" + groupJid + "' to='" + session.jid + "' id='"
                + server.xmpp.nextId() + "'><sent xmlns='xm:chat' id='" + escape(stanza.getAttribute("id"))
                + "'/><metainfo xmlns='xm:chat'><seq>" + seq + "</seq><time>" + time + "</time></metainfo></message>");
        Xmpp.setProperty(sent, "type", "muc");
        server.xmpp.deliver(sender, sent);
        return true;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }
}

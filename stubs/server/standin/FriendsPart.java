package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the friend paths of the API: the relation sync (friends, requests sent and
 * received, blocked users, contacts matched), friend requests and their acceptance, deletion,
 * block and unblock, user search, the people a user may know, the upload of hashed phone contacts.
 * A change of relation is pushed to the other user as a relation alert, on which the program syncs.
 */
public class FriendsPart implements Part {
    /** One user's relation to another, in the sync's codes: fr, req, req2, ik, km, blo, del. */
    static class Relation {
        final String code;
        final long ts;
        final String msg;

        Relation(String code, long ts, String msg) {
            this.code = code;
            this.ts = ts;
            this.msg = msg;
        }
    }

    /** One shake of a user's phone, where and when. */
    public static class Shake {
        public final Store.Account user;
        public final double latitude;
        public final double longitude;
        public final long time = System.currentTimeMillis();

        Shake(Store.Account user, double latitude, double longitude) {
            this.user = user;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Shakes within this time and distance of each other meet. */
    static final long SHAKE_WINDOW_MS = 60000;
    static final double SHAKE_RADIUS_M = 1000;

    private StandInServer server;
    /** The latest shake of each user. */
    public final Map<String, Shake> shakes = new ConcurrentHashMap<String, Shake>();
    /** The invites sent: "inviter id,phone,name,content" each. */
    public final List<String> invites = new CopyOnWriteArrayList<String>();
    /** user id to other user id to that user's last relation change. */
    private final Map<String, Map<String, Relation>> relations = new ConcurrentHashMap<String, Map<String, Relation>>();
    /** user id to the hashes of the phone and e-mail contacts the user uploaded. */
    private final Map<String, Set<String>> contacts = new ConcurrentHashMap<String, Set<String>>();
    /** user id to the address book that the user backed up, as vCards. */
    public final Map<String, StringBuffer> addressBooks = new ConcurrentHashMap<String, StringBuffer>();
    private final AtomicLong clock = new AtomicLong();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        HttpApi http = server.http;
        http.on("GET", "/v3/user/(\\d+)/friends/at", r -> r.owner() == null ? null : sync(r.owner(), r));
        http.on("POST", "/v3.1/user/(\\d+)/friend/(\\d+)", r -> withOther(r, r.group(2),
                (user, other) -> request(user, other, r.param("verifyMsg", ""))));
        http.on("POST", "/v3/user/(\\d+)/friend/(\\d+)/put", r -> withOther(r, r.group(2), this::accept));
        http.on("POST", "/v3/user/(\\d+)/friend/(\\d+)/delete", r -> withOther(r, r.group(2), this::delete));
        http.on("GET", "/v3/user/(\\d+)/friend/block", r -> withOther(r, Store.bareId(r.param("friendId", "")), this::block));
        http.on("GET", "/v3/user/(\\d+)/friend/unblock", r -> r.owner() == null ? null : unblock(r.owner(), Store.bareId(r.param("friendId", ""))));
        http.on("GET", "/v3/user/(\\d+)/search", r -> r.owner() == null ? null : search(r.owner(), r));
        http.on("GET", "/v3/user/(\\d+)/friends/mutual", r -> withOther(r, Store.bareId(r.param("strangerId", "")),
                (user, other) -> mutual(user, other, r)));
        http.on("GET", "/v3/user/(\\d+)/relation/mayknows", r -> r.owner() == null ? null
                : mayKnow(r.owner(), Integer.parseInt(r.param("count", "5"))));
        http.on("POST", "/v3/user/(\\d+)/contact", r -> r.owner() == null ? null : "VC".equals(r.param("type"))
                ? backUp(r.owner(), r.param("contacts", "")) : uploadContacts(r.owner(), r.param("contacts", "")));
        http.on("POST", "/v3/user/(\\d+)/invite/sms", r -> r.owner() == null ? null : invite(r.owner(), r));
        http.on("GET", "/v3/user/(\\d+)/lbs/shake", r -> r.owner() == null ? null
                : nearby(shake(r.owner(), Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude")))));
        http.on("GET", "/v3/user/(\\d+)/lbs/shake/nearby", r -> r.owner() == null ? null
                : nearby(new Shake(r.owner(), Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude")))));
        http.on("GET", "/v3.6/user/(\\d+)/friend/(\\d+)", r -> withOther(r, r.group(2), this::card));
        http.on("GET", "/v3/user/(\\d+)/bizcard", r -> r.owner() == null ? null
                : HttpApi.ok("http://mili.im/card/" + r.param("tid", "0") + "#" + r.owner().id));
    }

    /** What a path does between the signed-in user and another user. */
    interface Between {
        String run(Store.Account user, Store.Account other) throws Exception;
    }

    /** Runs a path for the signed-in owner and the user that id names, who must exist (E_UserNotFound). */
    private String withOther(HttpApi.Request r, String id, Between path) throws Exception {
        Store.Account other = server.store.find(id);
        return r.owner() == null ? null : other == null ? HttpApi.err("E_UserNotFound") : path.run(r.owner(), other);
    }

    /** A time later than every earlier one, so that "since" never misses a change. */
    long now() {
        return clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    Map<String, Relation> relationsOf(String id) {
        return relations.computeIfAbsent(id, k -> new ConcurrentHashMap<String, Relation>());
    }

    /** Records a change of a's relation to b, and tells a's client to sync. */
    void setRelation(Store.Account a, String b, String code, String msg) throws Exception {
        long ts = now();
        relationsOf(a.id).put(b, new Relation(code, ts, msg));
        server.xmpp.deliver(a.jid(), "<message type='chat' from='" + Store.DOMAIN + "' to='" + a.jid() + "' id='"
                + server.xmpp.nextId() + "'><alert type='relation' timestamp='" + ts + "'/></message>");
    }

    String code(Store.Account a, String b) {
        Relation relation = relationsOf(a.id).get(b);
        if (relation != null) {
            return relation.code;
        }
        return a.friends.contains(b) ? "fr" : null;
    }

    /** The relations changed after "since", oldest first, up to "count". */
    private String sync(Store.Account user, HttpApi.Request r) throws Exception {
        long since = Long.parseLong(r.param("since", "0"));
        int count = Integer.parseInt(r.param("count", "200"));
        Set<String> others = new LinkedHashSet<String>(user.friends);
        others.addAll(relationsOf(user.id).keySet());
        List<JSONObject> changed = new ArrayList<JSONObject>();
        for (String id : others) {
            Relation relation = relationsOf(user.id).get(id);
            long ts = relation == null ? 1 : relation.ts;
            Store.Account other = server.store.find(id);
            if (ts > since && other != null) {
                changed.add(entry(other, relation == null ? "fr" : relation.code, ts, relation == null ? "" : relation.msg,
                        matchedHash(user, other)));
            }
        }
        changed.sort((a, b) -> Long.compare(a.optLong("ts"), b.optLong("ts")));
        JSONArray page = new JSONArray();
        long ts = since;
        for (int i = 0; i < changed.size() && i < count; i++) {
            page.put(changed.get(i));
            ts = changed.get(i).getLong("ts");
        }
        return HttpApi.ok(new JSONObject().put("total", changed.size() - page.length()).put("friend", page).put("ts", ts));
    }

    /** A user as the sync and the search give one. */
    static JSONObject entry(Store.Account other, String code, long ts, String msg, String hash) throws Exception {
        JSONObject o = new JSONObject().put("username", other.id).put("nickname", other.nickname).put("r", code)
                .put("ts", ts).put("icon", other.icon).put("signature", other.signature).put("msg", msg)
                .put("sex", sex(other)).put("v", 0);
        if (hash != null) {
            o.put("contact_value", new JSONArray().put(new JSONObject().put("bind_type", "PH")
                    .put("contact_value", hash)).toString());
        }
        return o;
    }

    /** The hash among the user's uploaded contacts that is the other user's phone, as given or with +86. */
    public String matchedHash(Store.Account user, Store.Account other) {
        Set<String> hashes = contacts.get(user.id);
        String phone = other.phone.startsWith("+86") ? other.phone.substring(3) : other.phone;
        if (hashes == null || phone.length() == 0) {
            return null;
        }
        for (String hash : new String[] {Store.md5(phone), Store.md5("+86" + phone)}) {
            if (hashes.contains(hash)) {
                return hash;
            }
        }
        return null;
    }

    /** A friend request; a request to someone who asked first makes the two friends. */
    public String request(Store.Account user, Store.Account other, String msg) throws Exception {
        if ("blo".equals(code(other, user.id))) {
            return HttpApi.err("E_RequestDenied");
        }
        if ("req2".equals(code(user, other.id)) || "ik".equals(code(user, other.id)) && "km".equals(code(other, user.id))) {
            return accept(user, other);
        }
        setRelation(user, other.id, "req", msg);
        setRelation(other, user.id, "req2", msg);
        server.part(NoticesPart.class).friendRequest(user, other, msg);
        return HttpApi.ok(null);
    }

    /** Accepts the request of another user: friends on both sides. */
    private String accept(Store.Account user, Store.Account other) throws Exception {
        if (other == user) {
            return HttpApi.err("E_CannotAddSelf");
        }
        if (!"req2".equals(code(user, other.id)) && !"fr".equals(code(user, other.id))) {
            return HttpApi.err("E_NoRequest");
        }
        befriend(user, other);
        NoticesPart.Notice notice = server.part(NoticesPart.class).openRequest(user.id, other.id);
        if (notice != null) {
            notice.status = NoticesPart.ACCEPTED;
        }
        return HttpApi.ok(null);
    }

    /** Makes two users friends, and tells both of them. */
    public void befriend(Store.Account a, Store.Account b) throws Exception {
        server.store.befriend(a, b);
        setRelation(a, b.id, "fr", "");
        setRelation(b, a.id, "fr", "");
    }

    private String delete(Store.Account user, Store.Account other) throws Exception {
        user.friends.remove(other.id);
        other.friends.remove(user.id);
        setRelation(user, other.id, "del", "");
        setRelation(other, user.id, "del", "");
        return HttpApi.ok(null);
    }

    /** Puts a user on the blacklist: no longer a friend, and no request from them goes through. */
    private String block(Store.Account user, Store.Account other) throws Exception {
        if ("blo".equals(code(user, other.id))) {
            return HttpApi.err("E_AlreadyBeBlocked");
        }
        if (user.friends.remove(other.id) | other.friends.remove(user.id)) {
            setRelation(other, user.id, "del", "");
        }
        setRelation(user, other.id, "blo", "");
        return HttpApi.ok(null);
    }

    private String unblock(Store.Account user, String id) throws Exception {
        if (!"blo".equals(code(user, id))) {
            return HttpApi.err("E_NotBlocked");
        }
        // A stranger again, as the program marks the row (type 5): nothing for the sync to send.
        relationsOf(user.id).remove(id);
        return HttpApi.ok(null);
    }

    /** Users whose nickname holds the query, or whose id or phone is the query. */
    private String search(Store.Account user, HttpApi.Request r) throws Exception {
        String query = r.param("query", "").trim().toLowerCase();
        if (query.isEmpty()) {
            return HttpApi.err("E_EmptyQuery");
        }
        List<Store.Account> hits = new ArrayList<Store.Account>();
        for (Store.Account a : server.store.all()) {
            if (a != user && (a.nickname != null && a.nickname.toLowerCase().contains(query) || a.id.equals(query)
                    || a.phone.equals(query))) {
                hits.add(a);
            }
        }
        hits.sort((a, b) -> a.id.compareTo(b.id));
        int offset = Integer.parseInt(r.param("offset", "0"));
        int limit = Integer.parseInt(r.param("limit", "20"));
        JSONArray users = new JSONArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) {
            Store.Account a = hits.get(i);
            users.put(new JSONObject().put("username", a.id).put("nickname", a.nickname).put("icon", a.icon)
                    .put("v", 0));
        }
        return HttpApi.ok(new JSONObject().put("hits", hits.size()).put("users", users));
    }

    /** The friends that the user and another user share, a page of them from "start". */
    private String mutual(Store.Account user, Store.Account other, HttpApi.Request r) throws Exception {
        List<String> shared = shared(user, other);
        int start = Integer.parseInt(r.param("start", "0"));
        int count = Integer.parseInt(r.param("count", "20"));
        JSONArray friends = new JSONArray();
        for (int i = start; i < shared.size() && i < start + count; i++) {
            Store.Account a = server.store.find(shared.get(i));
            friends.put(new JSONObject().put("username", a.id).put("nickname", a.nickname).put("icon", a.icon));
        }
        return HttpApi.ok(new JSONObject().put("total", shared.size()).put("end", start + count >= shared.size())
                .put("friends", friends));
    }

    /** The ids of the friends that two users share, in order. */
    private static List<String> shared(Store.Account user, Store.Account other) {
        List<String> shared = new ArrayList<String>(user.friends);
        shared.retainAll(other.friends);
        shared.sort(null);
        return shared;
    }

    /**
     * The people the user may know: friends of the user's friends with no relation to the user,
     * those with the most friends in common first, up to count.
     */
    private String mayKnow(Store.Account user, int count) throws Exception {
        Map<String, Integer> shared = new HashMap<String, Integer>();
        for (String friend : user.friends) {
            for (String other : server.store.find(friend).friends) {
                if (!other.equals(user.id) && !user.friends.contains(other) && code(user, other) == null) {
                    shared.merge(other, 1, Integer::sum);
                }
            }
        }
        List<String> ids = new ArrayList<String>(shared.keySet());
        ids.sort((a, b) -> shared.get(a).equals(shared.get(b)) ? a.compareTo(b) : shared.get(b) - shared.get(a));
        JSONArray users = new JSONArray();
        for (String id : ids.subList(0, Math.min(count, ids.size()))) {
            Store.Account other = server.store.find(id);
            users.put(new JSONObject().put("type", "user").put("uuid", other.id).put("nickname", other.nickname)
                    .put("sex", sex(other)).put("icon", other.icon).put("msg", "friends in common: " + shared.get(id)));
        }
        return HttpApi.ok(users);
    }

    /**
     * Keeps the hashes of the user's contacts. A user whose phone is newly among them is sent again
     * with the hash; one not related yet becomes someone the user knows (ik), and the user someone
     * who knows them (km).
     */
    private String uploadContacts(Store.Account user, String joined) throws Exception {
        List<Store.Account> matched = new ArrayList<Store.Account>();
        for (Store.Account a : server.store.all()) {
            if (a != user && matchedHash(user, a) == null) {
                matched.add(a);
            }
        }
        Set<String> hashes = contacts.computeIfAbsent(user.id, k -> new CopyOnWriteArraySet<String>());
        for (String hash : joined.split(",")) {
            if (hash.length() > 0) {
                hashes.add(hash.toLowerCase());
            }
        }
        for (Store.Account a : matched) {
            if (matchedHash(user, a) == null) {
                continue;
            }
            String code = code(user, a.id);
            setRelation(user, a.id, code == null ? "ik" : code, "");
            if (code == null && code(a, user.id) == null) {
                setRelation(a, user.id, "km", "");
            }
        }
        return HttpApi.ok(null);
    }

    /** Keeps a batch of the user's address book, sent as vCards, after the batches before it. */
    private String backUp(Store.Account user, String vcards) {
        addressBooks.computeIfAbsent(user.id, k -> new StringBuffer()).append(vcards);
        return HttpApi.ok(null);
    }

    /** Invites by SMS: one for each phone, with the name given for it. */
    private String invite(Store.Account user, HttpApi.Request r) {
        String[] phones = r.param("phones", "").split(",");
        String[] names = r.param("friendNames", "").split(",", -1);
        for (int i = 0; i < phones.length; i++) {
            if (phones[i].length() > 0) {
                invites.add(user.id + "," + phones[i] + "," + (i < names.length ? names[i] : "") + ","
                        + r.param("content", ""));
            }
        }
        return HttpApi.ok(null);
    }

    /** Keeps a user's shake; a user shakes as the phone sends it. */
    public Shake shake(Store.Account user, double latitude, double longitude) {
        Shake shake = new Shake(user, latitude, longitude);
        shakes.put(user.id, shake);
        return shake;
    }

    /** The users who shook near that shake and not long before it, nearest first. */
    private String nearby(Shake at) throws Exception {
        List<Shake> near = new ArrayList<Shake>();
        for (Shake other : shakes.values()) {
            if (other.user != at.user && Math.abs(at.time - other.time) <= SHAKE_WINDOW_MS
                    && distance(at, other) <= SHAKE_RADIUS_M) {
                near.add(other);
            }
        }
        near.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
        JSONArray users = new JSONArray();
        for (Shake other : near) {
            users.put(new JSONObject().put("nickName", other.user.nickname).put("userId", other.user.id)
                    .put("distance", (int) distance(at, other)).put("relation", "fr".equals(code(at.user, other.user.id)) ? 1 : 0)
                    .put("sign", other.user.signature).put("sex", sex(other.user)).put("image", other.user.icon));
        }
        return HttpApi.ok(users);
    }

    /** Metres between two shakes, on a sphere. */
    static double distance(Shake a, Shake b) {
        return 1000 * LbsPart.distance(new double[] {a.latitude, a.longitude}, new double[] {b.latitude, b.longitude});
    }

    static String sex(Store.Account a) {
        return a.sex == 1 ? "M" : a.sex == 2 ? "F" : "";
    }

    /** The card of another user as the name card reads it (with the ids bound), with the relation of the asking user. */
    private String card(Store.Account user, Store.Account other) throws Exception {
        JSONObject o = SettingsPart.keptFields(new JSONObject().put("nickname", other.nickname)
                .put("signature", other.signature).put("sex", sex(other)).put("icon", other.icon)
                .put("external_id", AccountsPart.externalIds(other)), other);
        String code = code(user, other.id);
        if (code != null && !"del".equals(code)) {
            o.put("r", code);
        }
        // another user's friends in common with the asking user, by name, as the card's row shows them
        List<String> names = new ArrayList<String>();
        for (String friend : user == other ? new ArrayList<String>() : shared(user, other)) {
            names.add(server.store.find(friend).nickname);
        }
        if (!names.isEmpty()) {
            o.put("recommend", String.join(", ", names));
        }
        return HttpApi.ok(o);
    }
}

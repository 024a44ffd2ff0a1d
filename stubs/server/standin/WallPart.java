/*
 * Each route finds its user through signed or the request's owner, then reads or changes the
 * shared posts list, which is kept in posting order, or the follows and unfollows maps, both of
 * which are guarded by the follows lock. Every time comes from tick, so created times are unique
 * and rising. They serve both as page bounds and as the key, sourceB, by which a like names its
 * post. Deleting only marks a post: find, page and the counts skip it, while forwards keep
 * pointing at the root post and show it as type 3. A follow removes any recorded unfollow and an
 * unfollow records one, which SyncPart reads for its sub area.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static standin.HttpApi.signed;

/**
 * Stand-in for the wall service: posts (with an uploaded file's resource), forwards, replies and
 * likes, kept per poster and given to the poster's friends (Store.Account.friends); and the
 * subscriptions service, which keeps the accounts that each user follows.
 */
public class WallPart implements Part {
    static final String USER = "/v3/user/(\\d+)/wall";
    private static final String REFUSED = HttpApi.err("401");

    /** One post on a user's wall. */
    public static class Post {
        public String id;
        public Store.Account poster;
        public String message;
        String resource;
        long created;
        String mime;
        public String attachment;
        String size;
        String length;
        String info;
        Post original;
        public boolean deleted;
        public final List<Reply> replies = new CopyOnWriteArrayList<Reply>();
        /** Likers' ids and the time of each like, in the order they liked. */
        public final Map<String, Long> likes = new LinkedHashMap<String, Long>();
    }

    /** One reply to a post. */
    public static class Reply {
        public String id;
        public Store.Account replier;
        public String message;
        long created;
    }

    private StandInServer server;
    final List<Post> posts = new CopyOnWriteArrayList<Post>();
    /** Each user's followed accounts, with the time of the follow, in that order. */
    final Map<String, Map<String, Long>> follows = new LinkedHashMap<String, Map<String, Long>>();
    /** Each user's unfollowed accounts, with the time of the unfollow, for the subscription sync. */
    final Map<String, Map<String, Long>> unfollows = new LinkedHashMap<String, Map<String, Long>>();
    private final AtomicLong nextId = new AtomicLong(7000);
    private final AtomicLong clock = new AtomicLong();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        // the subscription robot that the program finds by search and follows (SubscriptionUtils)
        server.store.createWithId("203", "Subscriptions");
        HttpApi http = server.http;
        http.on("POST", USER + "/post", request -> signed(request, REFUSED, user -> {
            Post post = newPost(user, request.param("message", ""), request.param("resource", ""));
            post.mime = request.param("attachment_mime");
            post.attachment = request.param("attachment_resource");
            post.size = request.param("attachment_size");
            post.length = request.param("attachment_len");
            post.info = request.param("attachment_info");
            return HttpApi.ok(new JSONObject().put("Ts", post.created).put("Id", post.id).put("res", post.resource));
        }));
        http.on("POST", USER + "/forward", request -> signed(request, REFUSED, user -> {
            Post original = find(request.param("forward_activity_id"));
            if (original == null || !visible(original, user)) {
                return HttpApi.err("60001");
            }
            Post post = newPost(user, request.param("message", ""), request.param("resource", ""));
            post.original = original.original != null ? original.original : original;
            return HttpApi.ok(new JSONObject().put("Ts", post.created).put("Id", post.id).put("res", post.resource));
        }));
        http.on("POST", USER + "/delete", request -> signed(request, REFUSED, user -> {
            Post post = find(request.param("activity_id"));
            if (post == null || post.poster != user) {
                return HttpApi.err("60001");
            }
            post.deleted = true;
            return HttpApi.ok("");
        }));
        http.on("GET", USER + "/sync", request -> signed(request, REFUSED, user -> {
            JSONArray items = page(user, null, request);
            return HttpApi.ok(new JSONObject().put("Ts", clock.get()).put("Rs", items));
        }));
        http.on("GET", USER + "/byids", request -> signed(request, REFUSED, user -> {
            List<String> ids = new ArrayList<String>();
            for (String id : request.param("ids", "").split(",")) {
                ids.add(Store.bareId(id.trim()));
            }
            int total = 0;
            for (Post post : posts) {
                if (!post.deleted && ids.contains(post.poster.id) && visible(post, user)) {
                    total++;
                }
            }
            return HttpApi.ok(new JSONObject().put("cnt", total).put("Rs", page(user, ids, request)));
        }));
        http.on("GET", USER + "/byactivityids", request -> signed(request, REFUSED, user -> {
            JSONArray items = new JSONArray();
            for (String id : request.param("activity_ids", "").split(",")) {
                Post post = find(id.trim());
                if (post != null && visible(post, user)) {
                    items.put(item(post, user));
                }
            }
            return HttpApi.ok(new JSONObject().put("Rs", items));
        }));
        http.on("POST", USER + "/like", request -> {
            Store.Account user = request.owner();
            Post post = liked(request);
            if (user == null || post == null || !visible(post, user)) {
                return new JSONObject().put("result", "error").put("code", 60001).toString();
            }
            synchronized (post.likes) {
                if (post.likes.containsKey(user.id)) {
                    return new JSONObject().put("result", "error").put("code", 60002).toString();
                }
                post.likes.put(user.id, tick());
            }
            return new JSONObject().put("result", "ok").put("code", 0).toString();
        });
        http.on("GET", USER + "/likes", request -> {
            // The like list is asked for without a token: the user is the one in the path.
            Store.Account user = server.store.find(request.group(1));
            Post post = liked(request);
            if (user == null || post == null || !visible(post, user)) {
                return new JSONObject().put("result", "error").put("code", 60001).toString();
            }
            long end = Long.parseLong(request.param("endTime", String.valueOf(Long.MAX_VALUE)));
            int limit = Integer.parseInt(request.param("limit", "20"));
            JSONArray list = new JSONArray();
            List<Map.Entry<String, Long>> likes;
            synchronized (post.likes) {
                likes = new ArrayList<Map.Entry<String, Long>>(post.likes.entrySet());
            }
            for (int i = likes.size() - 1; i >= 0 && list.length() < limit; i--) {
                Store.Account liker = server.store.find(likes.get(i).getKey());
                if (likes.get(i).getValue() < end && liker != null) {
                    list.put(new JSONObject().put("likerId", liker.id).put("createdTime", likes.get(i).getValue())
                            .put("likerNickname", liker.nickname).put("likerIcon", liker.icon));
                }
            }
            return new JSONObject().put("result", "ok").put("data", new JSONObject().put("list", list)).toString();
        });
        http.on("POST", USER + "/reply/post", request -> signed(request, REFUSED, user -> {
            Post post = find(request.param("reply_activity_id"));
            if (post == null || !visible(post, user)) {
                return HttpApi.err("60001");
            }
            Reply reply = reply(post, user, request.param("message", ""));
            return HttpApi.ok(new JSONObject().put("Id", reply.id).put("Ts", reply.created));
        }));
        http.on("POST", USER + "/reply/delete", request -> signed(request, REFUSED, user -> {
            Post post = find(request.param("root_activity_id"));
            for (Reply reply : post == null ? new ArrayList<Reply>() : post.replies) {
                if (reply.id.equals(request.param("reply_id")) && (reply.replier == user || post.poster == user)) {
                    post.replies.remove(reply);
                    return HttpApi.ok("");
                }
            }
            return HttpApi.err("60001");
        }));
        http.on("GET", USER + "/replies", request -> signed(request, REFUSED, user -> {
            Post post = find(request.param("activity_id"));
            if (post == null || !visible(post, user)) {
                return HttpApi.err("60001");
            }
            int offset = Integer.parseInt(request.param("offset", "0"));
            int count = Integer.parseInt(request.param("count", "10"));
            JSONArray list = new JSONArray();
            if ("1".equals(request.param("withroot"))) {
                list.put(item(post, user));
            }
            for (int i = offset; i < post.replies.size() && i < offset + count; i++) {
                Reply reply = post.replies.get(i);
                list.put(new JSONObject().put("r_id", reply.id).put("m", reply.message).put("u_id", reply.replier.id)
                        .put("n", reply.replier.nickname).put("c_d", reply.created).put("i", reply.replier.icon));
            }
            return HttpApi.ok(list);
        }));
        http.on("GET", "/v3/glb/user/(\\d+)", request -> signed(request, REFUSED, user -> {
            long ts = Long.parseLong(request.param("ts", "0"));
            int size = Integer.parseInt(request.param("pagesize", "10"));
            JSONArray list = new JSONArray();
            synchronized (follows) {
                for (Map.Entry<String, Long> follow : followed(user).entrySet()) {
                    Store.Account account = server.store.find(follow.getKey());
                    if (follow.getValue() > ts && list.length() < size && account != null) {
                        ts = follow.getValue();
                        list.put(glbUser(account));
                    }
                }
            }
            return HttpApi.ok(new JSONObject().put("ts", ts).put("glbuser", list));
        }));
        http.on("GET", "/v3/glb/user/(\\d+)/subrel", request -> signed(request, REFUSED, user -> {
            // the follows and unfollows since the client's last sync (sts), relation 1 and 0
            long sts = Long.parseLong(request.param("sts", "0"));
            long ts = sts;
            JSONArray sub = new JSONArray();
            synchronized (follows) {
                for (int relation = 0; relation < 2; relation++) {
                    for (Map.Entry<String, Long> change : of(relation == 1 ? follows : unfollows, user).entrySet()) {
                        Store.Account account = server.store.find(change.getKey());
                        if (change.getValue() > sts && account != null) {
                            ts = Math.max(ts, change.getValue());
                            sub.put(glbUser(account).put("relation", relation));
                        }
                    }
                }
            }
            return HttpApi.ok(new JSONObject().put("sub", sub).put("gts", ts).put("sts", ts));
        }));
        http.on("POST", "/v3/glb/user/(\\d+)/subrel", request -> signed(request, REFUSED, user -> {
            Store.Account account = server.store.find(request.param("glbid"));
            if (account == null) {
                return HttpApi.err("60001");
            }
            follow(user, account);
            return HttpApi.ok("");
        }));
        http.on("POST", "/v3/glb/user/(\\d+)/subrel/delete", request -> signed(request, REFUSED, user -> {
            String id = Store.bareId(request.param("glbid", ""));
            synchronized (follows) {
                if (followed(user).remove(id) == null) {
                    return HttpApi.err("60001");
                }
                of(unfollows, user).put(id, tick());
                return HttpApi.ok("");
            }
        }));
    }

    /** A post of that user, at a time after every earlier post. */
    public Post newPost(Store.Account user, String message, String resource) {
        Post post = new Post();
        post.id = String.valueOf(nextId.incrementAndGet());
        post.poster = user;
        post.message = message;
        post.resource = resource;
        post.created = tick();
        posts.add(post);
        return post;
    }

    /** The posts of a user, newest first. */
    public List<Post> postsOf(Store.Account user) {
        List<Post> list = new ArrayList<Post>();
        for (Post post : posts) {
            if (post.poster == user && !post.deleted) {
                list.add(0, post);
            }
        }
        return list;
    }

    /** A reply or a like of a user, as their client's request makes it. */
    public Reply reply(Post post, Store.Account user, String message) {
        Reply reply = new Reply();
        reply.id = String.valueOf(nextId.incrementAndGet());
        reply.replier = user;
        reply.message = message;
        reply.created = tick();
        post.replies.add(reply);
        return reply;
    }

    public void like(Post post, Store.Account user) {
        synchronized (post.likes) {
            post.likes.put(user.id, tick());
        }
    }

    /** A follow of another user, as the subscribe request makes it. */
    public void follow(Store.Account user, Store.Account account) {
        synchronized (follows) {
            followed(user).put(account.id, tick());
            of(unfollows, user).remove(account.id);
        }
    }

    public boolean follows(Store.Account user, Store.Account account) {
        synchronized (follows) {
            return followed(user).containsKey(account.id);
        }
    }

    private Map<String, Long> followed(Store.Account user) {
        return of(follows, user);
    }

    private static Map<String, Long> of(Map<String, Map<String, Long>> byUser, Store.Account user) {
        Map<String, Long> map = byUser.get(user.id);
        if (map == null) {
            map = new LinkedHashMap<String, Long>();
            byUser.put(user.id, map);
        }
        return map;
    }

    /** A followed account as the subscription list and sync give it. */
    private static JSONObject glbUser(Store.Account account) throws Exception {
        return new JSONObject().put("username", account.id).put("nickname", account.nickname)
                .put("signature", account.signature).put("icon", account.icon)
                .put("sex", FriendsPart.sex(account)).put("v", 0);
    }

    /** Times in milliseconds, each after the last, so that posts and pages keep their order. */
    private long tick() {
        long now = System.currentTimeMillis();
        return clock.updateAndGet(last -> Math.max(last + 1, now));
    }

    public Post find(String id) {
        for (Post post : posts) {
            if (post.id.equals(id) && !post.deleted) {
                return post;
            }
        }
        return null;
    }

    /** The post that a like names: its poster (sourceA) and its time (sourceB). */
    private Post liked(HttpApi.Request request) {
        for (Post post : posts) {
            if (!post.deleted && post.poster.id.equals(Store.bareId(request.param("sourceA", "")))
                    && String.valueOf(post.created).equals(request.param("sourceB"))) {
                return post;
            }
        }
        return null;
    }

    /** A user sees their own posts and their friends'. */
    private boolean visible(Post post, Store.Account user) {
        return post.poster == user || post.poster.friends.contains(user.id);
    }

    /** Visible posts (of the given posters, if any) between s_timestamp and e_timestamp, newest first, cnt at most. */
    private JSONArray page(Store.Account user, List<String> posters, HttpApi.Request request) throws Exception {
        long start = Long.parseLong(request.param("s_timestamp", "0"));
        long end = Long.parseLong(request.param("e_timestamp", String.valueOf(Long.MAX_VALUE)));
        int count = Integer.parseInt(request.param("cnt", "20"));
        JSONArray items = new JSONArray();
        for (int i = posts.size() - 1; i >= 0 && items.length() < count; i--) {
            Post post = posts.get(i);
            if (!post.deleted && visible(post, user) && post.created > start && post.created < end
                    && (posters == null || posters.contains(post.poster.id))) {
                items.put(item(post, user));
            }
        }
        return items;
    }

    /** A post as the wall's list parses it, with the newest two replies and the likers as the user sees them. */
    private JSONObject item(Post post, Store.Account user) throws Exception {
        JSONObject item = new JSONObject().put("a_id", post.id).put("d_t", post.resource).put("c_d", post.created)
                .put("m", post.message).put("u_id", post.poster.id).put("r_c", post.replies.size());
        JSONArray replies = new JSONArray();
        for (int i = post.replies.size() - 1; i >= 0 && replies.length() < 2; i--) {
            Reply reply = post.replies.get(i);
            replies.put(new JSONObject().put("uuid", reply.replier.id).put("nick", reply.replier.nickname)
                    .put("msg", reply.message));
        }
        item.put("reInfo", replies);
        JSONArray likers = new JSONArray();
        synchronized (post.likes) {
            for (String liker : post.likes.keySet()) {
                Store.Account account = server.store.find(liker);
                likers.put(new JSONObject().put("uuid", Long.parseLong(liker)).put("icon", account == null ? "" : account.icon));
            }
            item.put("lkCnt", post.likes.size()).put("lkSt", post.likes.containsKey(user.id) ? 1 : 0).put("lkInfo", likers);
        }
        int forwards = 0;
        for (Post other : posts) {
            if (other.original == post && !other.deleted) {
                forwards++;
            }
        }
        item.put("f_c", forwards);
        Post original = post.original;
        if (original == null) {
            item.put("type", 1);
            if (post.mime != null && post.mime.length() > 0) {
                item.put("a_mm", post.mime).put("a_rs", post.attachment).put("a_sz", post.size)
                        .put("a_ln", post.length).put("a_info", post.info);
            }
        } else {
            item.put("type", original.deleted ? 3 : 2).put("r_a_id", original.id).put("r_u_id", original.poster.id)
                    .put("r_n", original.poster.nickname).put("r_m", original.message).put("r_i", original.poster.icon);
            if (!original.deleted && original.mime != null && original.mime.length() > 0) {
                item.put("r_a_mm", original.mime).put("r_a_rs", original.attachment).put("r_a_sz", original.size)
                        .put("r_a_ln", original.length).put("r_a_info", original.info);
            }
        }
        return item;
    }
}

package standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the timestamp sync of the API (/v3/user/{id}/noti, SyncManager.syncWithServer): for
 * the asking user, the newest change time of each area that the other parts keep with a time,
 * {"key": {"w": time}}, on which the program refreshes each area newer than the time it sent.
 * act: the posts of the user's friends (WallPart); rel: the user's relations (FriendsPart); set:
 * the user's privacy settings (SettingsPart); noti: the user's notices (NoticesPart); open: the
 * app catalogue (AppsPart); sub: the user's follows and unfollows (WallPart); pmsg: the stranger
 * messages to the user (SixinPart); pl_rel: the user's bump partners (PplPart). An area with
 * nothing in it is left out; the global, ads and rule areas have no data here and are never named.
 */
public class SyncPart implements Part {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.http.on("GET", "/v3/user/(\\d+)/noti", request -> {
            Store.Account user = request.owner();
            return user == null ? HttpApi.err("401") : HttpApi.ok(times(user));
        });
    }

    /** The newest change time of each area for that user, as the sync's answer holds them. */
    JSONObject times(Store.Account user) throws Exception {
        JSONObject times = new JSONObject();
        WallPart wall = server.part(WallPart.class);
        long act = 0;
        for (WallPart.Post post : wall.posts) {
            if (!post.deleted && post.poster != user && post.poster.friends.contains(user.id)) {
                act = Math.max(act, post.created);
            }
        }
        put(times, "act", act);

        // as the relation sync dates them: a friend without a recorded change at 1
        FriendsPart friends = server.part(FriendsPart.class);
        long rel = user.friends.isEmpty() ? 0 : 1;
        for (FriendsPart.Relation relation : friends.relationsOf(user.id).values()) {
            rel = Math.max(rel, relation.ts);
        }
        put(times, "rel", rel);

        Long set = server.part(SettingsPart.class).changed.get(user.id);
        put(times, "set", set == null ? 0 : set);

        long noti = 0;
        for (NoticesPart.Notice notice : server.part(NoticesPart.class).notices) {
            if (notice.to.equals(user.id)) {
                noti = Math.max(noti, notice.createTime);
            }
        }
        put(times, "noti", noti);

        long open = 0;
        for (AppsPart.App app : server.part(AppsPart.class).apps) {
            open = Math.max(open, app.time);
        }
        put(times, "open", open);

        long sub = 0;
        synchronized (wall.follows) {
            for (Map<String, Map<String, Long>> changes : Arrays.asList(wall.follows, wall.unfollows)) {
                Map<String, Long> mine = changes.get(user.id);
                for (long time : mine == null ? Collections.<Long>emptyList() : mine.values()) {
                    sub = Math.max(sub, time);
                }
            }
        }
        put(times, "sub", sub);

        long pmsg = 0;
        for (SixinPart.Message message : server.part(SixinPart.class).messages) {
            if (message.to.equals(user.id)) {
                pmsg = Math.max(pmsg, message.createdTime);
            }
        }
        put(times, "pmsg", pmsg);

        long ppl = 0;
        for (long time : server.part(PplPart.class).relationsOf(user.id).values()) {
            ppl = Math.max(ppl, time);
        }
        put(times, "pl_rel", ppl);
        return times;
    }

    private static void put(JSONObject times, String key, long time) throws Exception {
        if (time > 0) {
            times.put(key, new JSONObject().put("w", time));
        }
    }
}

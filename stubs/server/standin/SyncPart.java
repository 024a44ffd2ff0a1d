/*
 * The noti route first checks that the request has an owner, and times then builds one entry for
 * each area. Each entry is the latest time found in that area's part. put drops an area whose time
 * is zero or not after the client's value for that key, and a missing value counts as -1.
 */
package standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the timestamp sync of the API (/v3/user/{id}/noti, SyncManager.syncWithServer): for
 * the asking user, the time of the last change of each area that the other parts keep with a
 * time, {"key": {"w": time}}, named only when it is after the time that the client sent for that
 * area, so that the program refreshes an area once for each change. act: the posts of the user's
 * friends (WallPart); rel: the recorded changes of the user's relations, at the times that the
 * relation sync gives (FriendsPart); set: the user's privacy settings (SettingsPart); noti: the
 * notices to the user (NoticesPart); sub: the user's follows and unfollows (WallPart); pmsg: the
 * stranger messages to the user (SixinPart); pl_rel: the user's bump partners (PplPart); open: the
 * app catalogue (AppsPart). None of the other areas is named: the global, ads, global user and rule
 * areas have no data here.
 */
public class SyncPart implements Part {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.http.on("GET", "/v3/user/(\\d+)/noti", request -> {
            Store.Account user = request.owner();
            return user == null ? HttpApi.err("401") : HttpApi.ok(times(user, request));
        });
    }

    /** The areas of that user changed after the times that the request gives, with their times. */
    JSONObject times(Store.Account user, HttpApi.Request request) throws Exception {
        JSONObject times = new JSONObject();
        WallPart wall = server.part(WallPart.class);
        long act = 0;
        for (WallPart.Post post : wall.posts) {
            if (!post.deleted && post.poster != user && post.poster.friends.contains(user.id)) {
                act = Math.max(act, post.created);
            }
        }
        put(times, request, "act", act);

        long rel = 0;
        for (FriendsPart.Relation relation : server.part(FriendsPart.class).relationsOf(user.id).values()) {
            rel = Math.max(rel, relation.ts);
        }
        put(times, request, "rel", rel);

        put(times, request, "set", server.part(SettingsPart.class).changed.getOrDefault(user.id, 0L));

        put(times, request, "noti", server.part(NoticesPart.class).notices.stream()
                .filter(notice -> notice.to.equals(user.id)).mapToLong(notice -> notice.createTime).max().orElse(0));

        long sub = 0;
        synchronized (wall.follows) {
            for (Map<String, Map<String, Long>> changes : Arrays.asList(wall.follows, wall.unfollows)) {
                Map<String, Long> mine = changes.get(user.id);
                for (long time : mine == null ? Collections.<Long>emptyList() : mine.values()) {
                    sub = Math.max(sub, time);
                }
            }
        }
        put(times, request, "sub", sub);

        put(times, request, "pmsg", server.part(SixinPart.class).messages.stream()
                .filter(message -> message.to.equals(user.id)).mapToLong(message -> message.createdTime).max().orElse(0));

        long ppl = 0;
        for (long time : server.part(PplPart.class).relationsOf(user.id).values()) {
            ppl = Math.max(ppl, time);
        }
        put(times, request, "pl_rel", ppl);

        put(times, request, "open", server.part(AppsPart.class).apps.stream().mapToLong(app -> app.time).max().orElse(0));
        return times;
    }

    private static void put(JSONObject times, HttpApi.Request request, String key, long time) throws Exception {
        if (time > 0 && time > Long.parseLong(request.param(key, "-1"))) {
            times.put(key, new JSONObject().put("w", time));
        }
    }
}

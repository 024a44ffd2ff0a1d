package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bump chat (PPL) service: a user's voice sign (the opening line that partners
 * hear first), the bump that matches two users who bump within a short time of each other and
 * makes them partners, the partners' relations since a time, and the count of users with a voice
 * sign. Answers are {"result": "ok", "data": ...} as PplManager's callers read; the voices
 * themselves go from user to user through the push server as "ppl" messages.
 */
public class PplPart implements Part {
    /** How long a bump waits for another one. */
    static final long BUMP_WINDOW_MS = 30000;
    /** The relation of two partners, as PplManager.processRelations reads it: FRIEND. */
    static final int REL_FRIEND = 1;

    private final Map<String, String> voiceSigns = new ConcurrentHashMap<String, String>();
    /** The users waiting for a partner, with the time of their bump. */
    private final Map<String, Long> waiting = new ConcurrentHashMap<String, Long>();
    /** The partner whom a waiting user's bump was matched with, until that user asks again. */
    private final Map<String, String> matched = new ConcurrentHashMap<String, String>();
    /** Per user, the partners' ids and the time at which each relation was made. */
    private final Map<String, Map<String, Long>> relations = new ConcurrentHashMap<String, Map<String, Long>>();

    @Override
    public void register(StandInServer server) {
        String base = "/sns/v3/user/(\\d+)/ppl/";
        server.http.on("POST", base + "updateVoiceSignURL", request -> {
            Store.Account user = request.owner();
            if (user == null || request.param("vsurl", "").length() == 0) {
                return error();
            }
            voiceSigns.put(user.id, request.param("vsurl"));
            return ok(new JSONObject());
        });
        server.http.on("GET", base + "@voiceSignURL", request -> {
            Store.Account user = request.owner();
            String sign = voiceSigns.get(request.param("friendId", ""));
            if (user == null || sign == null) {
                return error();
            }
            return ok(new JSONObject().put("vsurl", sign));
        });
        server.http.on("GET", base + "@users", request -> {
            Store.Account user = request.owner();
            if (user == null) {
                return error();
            }
            JSONArray list = new JSONArray();
            String partner = bump(user.id);
            if (partner != null) {
                list.put(new JSONObject().put("id", partner).put("voice_url", voiceSigns.getOrDefault(partner, ""))
                        .put("city", ""));
            }
            return ok(new JSONObject().put("list", list));
        });
        server.http.on("GET", base + "@relations", request -> {
            Store.Account user = request.owner();
            if (user == null) {
                return error();
            }
            long since = Long.parseLong(request.param("startTime", "-1"));
            long now = System.currentTimeMillis();
            JSONArray rels = new JSONArray();
            for (Map.Entry<String, Long> rel : relationsOf(user.id).entrySet()) {
                if (rel.getValue() > since) {
                    rels.put(new JSONObject().put("id", rel.getKey()).put("rel", String.valueOf(REL_FRIEND)));
                }
            }
            return ok(new JSONObject().put("r", now).put("rels", rels));
        });
        server.http.on("GET", base + "@city", request -> {
            // The service keeps no city of its users: the list is empty.
            return new JSONObject().put("code", request.owner() == null ? 401 : 0)
                    .put("data", new JSONObject().put("list", new JSONArray())).toString();
        });
        server.http.on("GET", base + "@total", request -> {
            if (request.owner() == null) {
                return error();
            }
            return ok(new JSONObject().put("total", String.valueOf(voiceSigns.size())));
        });
    }

    /**
     * Matches the user with another who bumped within the window, or with the one whose bump
     * already matched this user's; otherwise the user waits. Returns the partner's id or null.
     */
    synchronized String bump(String userId) {
        String partner = matched.remove(userId);
        if (partner != null) {
            return partner;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> other : waiting.entrySet()) {
            if (!other.getKey().equals(userId) && now - other.getValue() < BUMP_WINDOW_MS
                    && !relationsOf(userId).containsKey(other.getKey())) {
                partner = other.getKey();
                waiting.remove(partner);
                waiting.remove(userId);
                matched.put(partner, userId);
                relationsOf(userId).put(partner, now);
                relationsOf(partner).put(userId, now);
                return partner;
            }
        }
        waiting.put(userId, now);
        return null;
    }

    Map<String, Long> relationsOf(String userId) {
        return relations.computeIfAbsent(userId, k -> new ConcurrentHashMap<String, Long>());
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", "ok").put("data", data).toString();
    }

    private static String error() throws Exception {
        return new JSONObject().put("result", "error").toString();
    }
}

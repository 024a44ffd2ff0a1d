package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the points (mili) service: a user's score is what the tasks done earn (a head
 * icon, the sex, a bound phone and e-mail, SMS invites) and the awards won in mili, less what the
 * draws cost; the lottery takes its cost and picks an award from its list, and the user's awards
 * are listed newest first, a page at a time. Answers are {"code", "description", "data"}, an
 * empty description meaning success, as MiliCounts, LotteryActivity and MyAwardListAdapter read;
 * the score comes with its tasks, as MyMiliListActivity reads them.
 */
public class MiliPart implements Part {
    static final int POINTS_HEAD = 10;
    static final int POINTS_SEX = 5;
    static final int POINTS_PHONE = 20;
    static final int POINTS_EMAIL = 10;
    static final int POINTS_INVITE = 5;
    /** The one lottery: its id, its number, the mili a draw costs and the draws a day. */
    static final long LOTTERY_ID = 1;
    static final long LOTTERY_COUNT = 1;
    static final int DRAW_COST = 10;
    static final int DRAWS_A_DAY = 3;
    /** The lottery's awards: type, subtype, title and the mili that a type 4 award gives. */
    static final Object[][] AWARDS = { { 1, 16, "Phone 1S", 0 }, { 1, 17, "Phone 2", 0 }, { 2, 11, "F code", 0 },
            { 3, 7, "Discount code", 0 }, { 4, 13, "3 mili", 3 }, { 4, 14, "5 mili", 5 }, { 4, 15, "10 mili", 10 } };

    private final Map<String, AtomicInteger> spent = new ConcurrentHashMap<String, AtomicInteger>();
    private final Map<String, AtomicInteger> invites = new ConcurrentHashMap<String, AtomicInteger>();
    private final Map<String, List<JSONObject>> awards = new ConcurrentHashMap<String, List<JSONObject>>();
    private final Map<String, String> drawDays = new ConcurrentHashMap<String, String>();
    private final Map<String, AtomicInteger> drawsToday = new ConcurrentHashMap<String, AtomicInteger>();
    private final AtomicLong nextAwardId = new AtomicLong(1);
    private final Random random = new Random();

    @Override
    public void register(StandInServer server) {
        server.http.on("GET", "/v3/user/(\\d+)/score", request -> {
            Store.Account user = request.owner();
            if (user == null) {
                return answer(401, "not signed in", null);
            }
            JSONArray scores = new JSONArray().put(new JSONObject().put("score", score(user)).put("tasks", tasks(user)));
            return answer(0, "", new JSONObject().put("scores", scores));
        });
        server.http.on("POST", "/v3/user/(\\d+)/score/sms", request -> {
            Store.Account user = request.owner();
            if (user == null || request.param("phone", "").length() == 0) {
                return answer(401, "refused", null);
            }
            counter(invites, user.id).incrementAndGet();
            return answer(0, "", new JSONObject().put("score", score(user)));
        });
        server.http.on("GET", "/v3/user/(\\d+)/lottery", request -> {
            Store.Account user = request.owner();
            if (user == null) {
                return answer(401, "not signed in", null);
            }
            return answer(0, "", state(user).put("lotterys", new JSONArray().put(lottery())));
        });
        server.http.on("POST", "/v3/user/(\\d+)/lottery/draw", request -> {
            Store.Account user = request.owner();
            if (user == null) {
                return answer(401, "not signed in", null);
            }
            if (!String.valueOf(LOTTERY_ID).equals(request.param("lotteryId"))) {
                return answer(88002, "lottery not found", null);
            }
            synchronized (this) {
                if (remainders(user) <= 0) {
                    return answer(88008, "lottery exceeds the quota", null);
                }
                if (score(user) < DRAW_COST) {
                    return answer(88007, "not enough mili", null);
                }
                counter(spent, user.id).addAndGet(DRAW_COST);
                counter(drawsToday, user.id).incrementAndGet();
                Object[] picked = AWARDS[random.nextInt(AWARDS.length)];
                JSONObject award = new JSONObject().put("id", String.valueOf(nextAwardId.getAndIncrement()))
                        .put("type", picked[0]).put("subtype", picked[1]).put("title", picked[2])
                        .put("details", "Lottery " + LOTTERY_COUNT).put("content", "").put("pic", "")
                        .put("remarks", "Won " + today()).put("guide", "").put("mili", picked[3]);
                awards.computeIfAbsent(user.id, k -> new CopyOnWriteArrayList<JSONObject>()).add(0, award);
                return answer(0, "", state(user).put("award", award));
            }
        });
        server.http.on("GET", "/v3/user/(\\d+)/lottery/awards", request -> {
            Store.Account user = request.owner();
            if (user == null) {
                return answer(401, "not signed in", null);
            }
            List<JSONObject> all = awards.getOrDefault(user.id, new ArrayList<JSONObject>());
            String after = request.param("divideId");
            int from = 0;
            for (int i = 0; after != null && i < all.size(); i++) {
                if (after.equals(all.get(i).getString("id"))) {
                    from = i + 1;
                }
            }
            int size = Integer.parseInt(request.param("pagesize", "20"));
            JSONArray page = new JSONArray();
            for (int i = from; i < all.size() && i < from + size; i++) {
                page.put(all.get(i));
            }
            return answer(0, "", new JSONObject().put("more", from + size < all.size()).put("awards", page));
        });
        server.http.on("GET", "/v3/mili/rules", request -> {
            HttpApi.Reply page = new HttpApi.Reply(200, "<html><body><h3>Mili rules</h3><ul><li>Head icon: "
                    + POINTS_HEAD + "</li><li>Sex: " + POINTS_SEX + "</li><li>Phone number: " + POINTS_PHONE
                    + "</li><li>E-mail: " + POINTS_EMAIL + "</li><li>SMS invite: " + POINTS_INVITE
                    + "</li><li>A lottery draw costs " + DRAW_COST + "</li></ul></body></html>");
            page.contentType = "text/html; charset=utf-8";
            return page;
        });
    }

    /** What the user's tasks and mili awards earned, less the draws. */
    synchronized int score(Store.Account user) throws Exception {
        int score = -counter(spent, user.id).get();
        JSONArray tasks = tasks(user);
        for (int i = 0; i < tasks.length(); i++) {
            score += tasks.getJSONObject(i).getInt("score") * tasks.getJSONObject(i).getInt("count");
        }
        for (JSONObject award : awards.getOrDefault(user.id, new ArrayList<JSONObject>())) {
            score += award.getInt("mili");
        }
        return score;
    }

    /** The tasks, as TaskType names them, each with the mili that it gives and the times that the user did it. */
    private JSONArray tasks(Store.Account user) throws Exception {
        Object[][] tasks = { { "ADD_HEAD", POINTS_HEAD, user.icon.length() > 0 ? 1 : 0 },
                { "SET_SEX", POINTS_SEX, user.sex > 0 ? 1 : 0 },
                { "BIND_PHONE_NUMBER", POINTS_PHONE, user.phone.length() > 0 ? 1 : 0 },
                { "BIND_EMAIL", POINTS_EMAIL, user.email != null && user.email.length() > 0 ? 1 : 0 },
                { "SMS_INVITE", POINTS_INVITE, counter(invites, user.id).get() } };
        JSONArray array = new JSONArray();
        for (Object[] task : tasks) {
            array.put(new JSONObject().put("type", task[0]).put("score", task[1]).put("count", task[2]));
        }
        return array;
    }

    /** The user's awards, newest first. */
    public List<JSONObject> awards(Store.Account user) {
        return awards.getOrDefault(user.id, new ArrayList<JSONObject>());
    }

    private synchronized int remainders(Store.Account user) {
        if (!today().equals(drawDays.put(user.id, today()))) {
            counter(drawsToday, user.id).set(0);
        }
        return DRAWS_A_DAY - counter(drawsToday, user.id).get();
    }

    private JSONObject state(Store.Account user) throws Exception {
        return new JSONObject().put("score", score(user)).put("remainders", remainders(user))
                .put("lotteryCount", LOTTERY_COUNT).put("nextLottery", "");
    }

    private JSONObject lottery() throws Exception {
        return new JSONObject().put("id", LOTTERY_ID).put("lotteryCount", LOTTERY_COUNT).put("scoreSize", DRAW_COST)
                .put("allow", true).put("beginDate", today()).put("endDate", today())
                .put("sectionBeginTime", 0).put("sectionEndTime", 24 * 3600 * 1000L - 60000)
                .put("rule", "A draw costs " + DRAW_COST + " mili, " + DRAWS_A_DAY + " draws a day.");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static AtomicInteger counter(Map<String, AtomicInteger> map, String id) {
        return map.computeIfAbsent(id, k -> new AtomicInteger());
    }

    private static String answer(int code, String description, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("code", code).put("description", description);
        return (data == null ? answer : answer.put("data", data)).toString();
    }
}

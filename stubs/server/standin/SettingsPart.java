package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the account's settings and profile paths of the API, the feedback box and the
 * update service: privacy settings are kept per account (and read back whole), the profile is the
 * account's own (name, signature, icon, bound phone and e-mail), a nickname change renames the
 * account, feedback is kept as sent, and the update check answers with the latest release that was
 * published here when it is newer than the version the program runs, its package downloaded from
 * this host. The backgrounds published here are listed page by page and downloaded from their
 * paths, and so is the Miba app's package once published. The host lists name these stand-ins.
 */
public class SettingsPart implements Part {
    /** The privacy settings that the program reads, with the values of a new account. */
    private static final String[][] SETTINGS = {
            {"activity", "0"}, {"confirmfriend", "2"}, {"searchable", "0"}, {"mayknow", "0"},
            {"hideyear", "0"}, {"lbsaccessibility", "0"}, {"miuiromenabled", "0"}};

    /** A background picture that the service offers. */
    public static class Background {
        public final int sizeType;
        public final String path;
        public final byte[] picture;

        Background(int sizeType, String path, byte[] picture) {
            this.sizeType = sizeType;
            this.path = path;
            this.picture = picture;
        }
    }

    /** One feedback as the program sent it. */
    public static class Feedback {
        public final String userId;
        public final String problemType;
        public final String content;

        Feedback(String userId, String problemType, String content) {
            this.userId = userId;
            this.problemType = problemType;
            this.content = content;
        }
    }

    /** A release of the program that the update check offers. */
    public static class Release {
        public final int versionCode;
        public final String remark;
        public final byte[] apk;
        /** An older program may no longer sign in: sign-in answers 402 and asks for the upgrade. */
        public volatile boolean forced;

        Release(int versionCode, String remark, byte[] apk) {
            this.versionCode = versionCode;
            this.remark = remark;
            this.apk = apk;
        }
    }

    public final List<Feedback> feedback = new CopyOnWriteArrayList<Feedback>();
    public final List<Release> releases = new CopyOnWriteArrayList<Release>();
    /** The backgrounds offered, each of a size type (1 the me tab's, 2 a chat's) at its path on this host. */
    public final List<Background> backgrounds = new CopyOnWriteArrayList<Background>();
    /** The Miba app's package that the download host offers, null until published. */
    public volatile byte[] mibaPackage;
    /** Each account's time of its last privacy setting change, for the timestamp sync. */
    final Map<String, Long> changed = new ConcurrentHashMap<String, Long>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        HttpApi http = server.http;
        http.on("GET", "/v3/user/(\\d+)/setting", this::settings);
        http.on("POST", "/v3/user/(\\d+)/setting", this::putSetting);
        http.on("GET", "/v3/user/(\\d+)/profile", this::profile);
        http.on("POST", "/v3.1/user/(\\d+)", this::putProfile);
        http.on("GET", "/v3/search/corporations", this::searchCorporations);
        http.on("POST", "/v3/user/(\\d+)/icons", r -> r.owner() == null ? HttpApi.err("401") : putIcon(r.owner(), r.param("icon", "")));
        http.on("POST", "/v3/user/(\\d+)/(?:nickname|nick/put)", this::rename);
        http.on("POST", "/v3/user/(\\d+)/feedback", this::putFeedback);
        http.on("GET", "/v3/user/(\\d+)/checkupdate", this::checkUpdate);
        http.on("GET", "/upgrade/miliao_(\\d+)\\.apk", this::download);
        http.on("GET", "/backyard/v3/user/(\\d+)/face/bglist", this::backgroundList);
        http.on("GET", "/mfsv2/download/.+", this::backgroundPicture);
        http.on("GET", "/apk/miba-0\\.apk", request -> mibaPackage);
        http.on("GET", "/v3/user/(\\d+)/network/bucket", this::hostLists);
    }

    /** Publishes a release, as the program's makers would: the update check offers the latest. */
    public Release publish(int versionCode, String remark, byte[] apk) {
        Release release = new Release(versionCode, remark, apk);
        releases.add(release);
        return release;
    }

    /** Publishes a background at that path of this host, after those published before. */
    public Background publishBackground(int sizeType, String path, byte[] picture) {
        Background background = new Background(sizeType, path, picture);
        backgrounds.add(background);
        return background;
    }

    /** The latest release, null when none was published. */
    Release latest() {
        Release latest = null;
        for (Release release : releases) {
            if (latest == null || release.versionCode > latest.versionCode) {
                latest = release;
            }
        }
        return latest;
    }

    private Object settings(HttpApi.Request request) throws Exception {
        Store.Account account = request.owner();
        if (account == null) {
            return HttpApi.err("401");
        }
        JSONObject result = new JSONObject().put("ts", changed.getOrDefault(account.id, 0L));
        for (String[] setting : SETTINGS) {
            result.put(setting[0], Integer.parseInt(account.settings.getOrDefault(setting[0], setting[1])));
        }
        return HttpApi.ok(result);
    }

    private Object putSetting(HttpApi.Request request) {
        Store.Account account = request.owner();
        String key = request.param("set_key");
        String value = request.param("set_value");
        if (account == null) {
            return HttpApi.err("401");
        }
        if (key == null || value == null || !value.matches("-?\\d+")) {
            return HttpApi.err("400");
        }
        account.settings.put(key, value);
        changed.merge(account.id, System.currentTimeMillis(), (last, now) -> Math.max(last + 1, now));
        return HttpApi.ok(null);
    }

    private Object profile(HttpApi.Request request) throws Exception {
        Store.Account account = request.owner();
        if (account == null) {
            return HttpApi.err("401");
        }
        return HttpApi.ok(keptFields(new JSONObject().put("nickname", account.nickname)
                .put("signature", account.signature).put("icon", account.icon).put("timestamp", System.currentTimeMillis())
                .put("sex", FriendsPart.sex(account))
                .put("external_id", AccountsPart.externalIds(account)), account));
    }

    /**
     * The profile fields that putProfile keeps, as the card and the profile answers give them: under
     * the names that the client reads (the company, com, as coorp), each only when it was kept.
     */
    static JSONObject keptFields(JSONObject answer, Store.Account account) throws Exception {
        String[][] names = {{"birthday", "birthday"}, {"city", "city"}, {"school", "school"}, {"com", "coorp"},
                {"intro", "intro"}};
        for (String[] name : names) {
            if (account.settings.containsKey(name[0])) {
                answer.put(name[1], account.settings.get(name[0]));
            }
        }
        return answer;
    }

    /**
     * The fields of the own profile that the card and the profile screens send: nickname, signature,
     * sex (男 or M, 女 or F), avatar (head) and birthday; the others (city, intro, com, school,
     * hideyear) are kept by their names.
     */
    private Object putProfile(HttpApi.Request request) {
        Store.Account account = request.owner();
        if (account == null) {
            return HttpApi.err("401");
        }
        for (Map.Entry<String, String> field : request.params.entrySet()) {
            String value = field.getValue();
            switch (field.getKey()) {
                case "nick": account.nickname = value; break;
                case "signature": account.signature = value; break;
                case "sex": account.sex = value.matches("M|男") ? 1 : value.matches("F|女") ? 2 : 0; break;
                case "head": account.icon = value; break;
                case "birth": account.settings.put("birthday", value); break;
                case "city": case "intro": case "com": case "school": case "hideyear":
                    account.settings.put(field.getKey(), value);
                    break;
                default: break;
            }
        }
        return HttpApi.ok(null);
    }

    /** The avatar that the card sends (icon; the cards answer no more photos). */
    private Object putIcon(Store.Account account, String icon) {
        account.icon = icon;
        return HttpApi.ok(null);
    }

    /**
     * The companies of the users' profiles (com: [{"name":...}]) whose names hold the query, in
     * order, a page of 20 from offset; the program asks without signing in.
     */
    private Object searchCorporations(HttpApi.Request request) throws Exception {
        String query = request.param("query", "").toLowerCase();
        TreeSet<String> names = new TreeSet<String>();
        for (Store.Account account : server.store.all()) {
            JSONArray companies = new JSONArray(account.settings.getOrDefault("com", "[]"));
            for (int i = 0; i < companies.length(); i++) {
                String name = companies.getJSONObject(i).optString("name");
                if (name.toLowerCase().contains(query)) {
                    names.add(name);
                }
            }
        }
        List<String> found = new ArrayList<String>(names);
        int offset = Math.min(found.size(), Integer.parseInt(request.param("offset", "0")));
        return HttpApi.ok(new JSONObject().put("hits", found.size())
                .put("names", new JSONArray(found.subList(offset, Math.min(found.size(), offset + 20)))));
    }

    private Object rename(HttpApi.Request request) {
        Store.Account account = request.owner();
        String nick = request.param("nick");
        if (account == null) {
            return HttpApi.err("401");
        }
        if (nick == null || nick.trim().length() == 0) {
            return HttpApi.err("400");
        }
        account.nickname = nick;
        return HttpApi.ok(null);
    }

    private Object putFeedback(HttpApi.Request request) {
        Store.Account account = request.owner();
        String content = request.param("content");
        if (account == null) {
            return HttpApi.err("401");
        }
        if (content == null || content.trim().length() == 0) {
            return HttpApi.err("400");
        }
        feedback.add(new Feedback(account.id, request.param("problemType"), content));
        return HttpApi.ok(null);
    }

    /**
     * {"code":0,"data":{"newUpdate":...}}: the latest release when it is newer than currentVersion;
     * asked from the log-in screen too, when sign-in wants an upgrade.
     */
    private Object checkUpdate(HttpApi.Request request) throws Exception {
        int current = Integer.parseInt(request.param("currentVersion", "0"));
        Release latest = latest();
        JSONObject data = new JSONObject().put("newUpdate", latest != null && latest.versionCode > current);
        if (latest != null && latest.versionCode > current) {
            data.put("toVersion", latest.versionCode).put("remark", latest.remark)
                    .put("downloadUrl", "http://" + server.httpHost() + "/upgrade/miliao_" + latest.versionCode + ".apk");
        }
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    /**
     * {"code":0,"data":{"list":[...]}}: the backgrounds of the asked type after the order lastorder
     * (each one's order is its place among them, from 1), at most limit of them.
     */
    private Object backgroundList(HttpApi.Request request) throws Exception {
        int type = Integer.parseInt(request.param("type", "0"));
        int after = Integer.parseInt(request.param("lastorder", "0"));
        int limit = Integer.parseInt(request.param("limit", "0"));
        JSONArray list = new JSONArray();
        int order = 0;
        for (Background background : backgrounds) {
            if (background.sizeType == type && ++order > after && list.length() < limit) {
                String url = "http://" + server.httpHost() + background.path;
                list.put(new JSONObject().put("url", url).put("thumbPic", url).put("itemOrder", order));
            }
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("list", list)).toString();
    }

    private Object backgroundPicture(HttpApi.Request request) {
        for (Background background : backgrounds) {
            if (background.path.equals(request.path)) {
                return background.picture;
            }
        }
        return null;
    }

    /**
     * The host lists of the asked network type ("wifi" or "wap"), each type of host named as the
     * program's host settings name it: the XMPP host (app) and this HTTP host for the others; the
     * caller's address with no operator or place known for it, under template 0.
     */
    private Object hostLists(HttpApi.Request request) throws Exception {
        JSONObject lists = new JSONObject();
        for (String type : new String[] {"app", "api", "download", "upload", "mipush", "market.xiaomi.com",
                "smallfiles", "bigfiles"}) {
            lists.put(type, new JSONArray().put(type.equals("app") ? server.xmppHost() : server.httpHost()));
        }
        return HttpApi.ok(new JSONObject().put(request.param("type"), lists).put("isp", "")
                .put("province", "").put("city", "").put("country", "").put("ip", request.address).put("tid", 0));
    }

    private Object download(HttpApi.Request request) {
        for (Release release : releases) {
            if (String.valueOf(release.versionCode).equals(request.group(1))) {
                return release.apk;
            }
        }
        return null;
    }
}

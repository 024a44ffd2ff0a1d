package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.HttpApi.signed;

/**
 * Stand-in for the location service: the last position that each user's client sent, nearby
 * users answered by distance from it, each user's visibility, and the cities and their districts
 * (places), whose users are those positioned within a district's radius; and the profiles of the
 * users that a nearby list names.
 */
public class LbsPart implements Part {
    static final String USER = "/v3/user/(\\d+)/lbs";
    /** The location service's answer to a request that no signed-in owner of the path sent. */
    private static final String REFUSED = "{\"result\":\"error\",\"description\":\"not signed in\"}";

    /** A district of a city: a centre and a radius in km. */
    static class District {
        final int id;
        final int cityId;
        final String name;
        final double latitude;
        final double longitude;
        final double radius;

        District(int id, int cityId, String name, double latitude, double longitude, double radius) {
            this.id = id;
            this.cityId = cityId;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    static final String[] CITIES = {"Beijing", "Shanghai"};
    static final District[] DISTRICTS = {
        new District(11, 1, "Haidian", 39.96, 116.30, 8), new District(12, 1, "Chaoyang", 39.92, 116.44, 8),
        new District(21, 2, "Pudong", 31.22, 121.54, 10), new District(22, 2, "Xuhui", 31.19, 121.44, 6)};

    /** Each user's last position: latitude and longitude. */
    final Map<String, double[]> positions = new ConcurrentHashMap<String, double[]>();
    /** The users who hid themselves from others' nearby lists. */
    public final Map<String, Boolean> hidden = new ConcurrentHashMap<String, Boolean>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        HttpApi http = server.http;
        http.on("GET", "/v3.2/user/(\\d+)/lbs/users", request -> signed(request, REFUSED, user -> {
            double[] here = {Double.parseDouble(request.param("latitude")), Double.parseDouble(request.param("longitude"))};
            positions.put(user.id, here);
            List<Object[]> near = new ArrayList<Object[]>();
            for (Store.Account other : others(user, request.param("sex"))) {
                near.add(new Object[] {other, distance(here, positions.get(other.id))});
            }
            Collections.sort(near, (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
            JSONArray list = new JSONArray();
            for (Object[] entry : near) {
                // In tenths of a km, as the client divides it by ten.
                list.put(new JSONObject().put("id", ((Store.Account) entry[0]).id)
                        .put("distance", Math.round((Double) entry[1] * 10)));
            }
            return ok(new JSONObject().put("list", list));
        }));
        // Other users' profiles by id, each given as a JSON string under the user's id.
        http.on("GET", "/v3/user/(\\d+)/friends", request -> signed(request, REFUSED, user -> {
            JSONArray list = new JSONArray();
            for (String id : request.param("friendIds", "").split(",")) {
                Store.Account other = server.store.find(id.trim());
                if (other != null) {
                    list.put(new JSONObject().put(other.id, profile(other).toString()));
                }
            }
            return HttpApi.ok(list);
        }));
        // "v" and "visibility" are the hidden flag, as the program's setting screen reads and sends them.
        http.on("GET", USER + "/visibility", request -> signed(request, REFUSED,
                user -> ok(new JSONObject().put("v", hidden.containsKey(user.id) ? 1 : 0))));
        http.on("POST", USER + "/visibility/set", request -> signed(request, REFUSED, user -> {
            if ("1".equals(request.param("visibility"))) {
                hidden.put(user.id, true);
            } else {
                hidden.remove(user.id);
            }
            return ok(new JSONObject());
        }));
        http.on("GET", USER + "/cities", request -> signed(request, REFUSED, user -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < CITIES.length; i++) {
                list.put(new JSONObject().put("id", i + 1).put("name", CITIES[i]));
            }
            return ok(new JSONObject().put("list", list));
        }));
        http.on("GET", USER + "/districts", request -> signed(request, REFUSED, user -> {
            JSONArray list = new JSONArray();
            for (District district : DISTRICTS) {
                if (String.valueOf(district.cityId).equals(request.param("cityId"))) {
                    list.put(new JSONObject().put("id", district.id).put("name", district.name));
                }
            }
            return ok(new JSONObject().put("list", list));
        }));
        http.on("GET", USER + "/wander", request -> signed(request, REFUSED, user -> {
            for (District district : DISTRICTS) {
                if (String.valueOf(district.id).equals(request.param("districtId"))) {
                    JSONArray users = new JSONArray();
                    for (Store.Account other : usersIn(district, user, request.param("sex"))) {
                        users.put(new JSONObject().put("id", other.id));
                    }
                    return ok(new JSONObject().put("icon", "").put("users", users));
                }
            }
            return new JSONObject().put("result", "error").put("description", "no such district").toString();
        }));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", "ok").put("data", data).toString();
    }

    /** A user's profile: name, gender, photo, birthday (kept in the account's settings) and signature. */
    static JSONObject profile(Store.Account user) throws Exception {
        return new JSONObject().put("nickname", user.nickname).put("sex", FriendsPart.sex(user))
                .put("icon", user.icon).put("birthday", user.settings.getOrDefault("birthday", ""))
                .put("signature", user.signature);
    }

    /** Sets a user's position, as that user's client sends it with a nearby request. */
    public void place(Store.Account user, double latitude, double longitude) {
        positions.put(user.id, new double[] {latitude, longitude});
    }

    /** The other visible users with a position, of the sex asked for ("M" or "F"; any when null). */
    private List<Store.Account> others(Store.Account user, String sex) {
        List<Store.Account> list = new ArrayList<Store.Account>();
        for (Store.Account other : server.store.all()) {
            if (other != user && positions.containsKey(other.id) && !hidden.containsKey(other.id)
                    && (sex == null || sex.equals(FriendsPart.sex(other)))) {
                list.add(other);
            }
        }
        return list;
    }

    private List<Store.Account> usersIn(District district, Store.Account user, String sex) {
        List<Store.Account> list = new ArrayList<Store.Account>();
        for (Store.Account other : others(user, sex)) {
            if (distance(new double[] {district.latitude, district.longitude}, positions.get(other.id)) <= district.radius) {
                list.add(other);
            }
        }
        return list;
    }

    /** Great-circle distance in km. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}

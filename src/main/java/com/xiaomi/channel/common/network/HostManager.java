/*
 * Keeps the process-wide ranked host lists: one map per service and network kind, where a lower
 * integer marks a more preferred host. The static block seeds the maps with built-in defaults and
 * HOST_MAPS indexes them for parseHostsJson. HostBucket persists the maps and HostGroup picks the
 * Wi-Fi or WAP one. Callers take a host with selectLeastLoadedHost and demote failing hosts with
 * penalizeHosts. HostFetchTask refreshes the lists from the server, records ISP details and
 * notifies listeners.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing the host lists and their priorities
 */
public class HostManager {
    /**
     * These hold the last picks shown by dumpHostState. selectLeastLoadedHost sets the API,
     * download and upload ones; only setXmppHost sets the XMPP one.
     */
    private static String currentXmppHost;
    private static String currentApiHost;
    private static String currentDownloadHost;
    private static String currentUploadHost;

    public static final String TYPE_MIPUSH = "mipush";
    public static final String TYPE_APP = "app";
    public static final String TYPE_API = "api";
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_UPLOAD = "upload";
    public static final String MARKET_HOST = "market.xiaomi.com";
    public static final String TYPE_SMALL_FILES = "smallfiles";
    public static final String TYPE_BIG_FILES = "bigfiles";

    /**
     * Preference keys for the time of the last non-Wi-Fi host fetch and for the ISP strings that
     * saveIspInfo writes per network kind.
     */
    public static final String PREF_LAST_GET_IPS = "last_get_ips";
    public static final String PREF_ISP_GPRS = "pref_isp_gprs";
    public static final String PREF_ISP_WIFI = "pref_isp_wifi";
    /**
     * Network kinds accepted by fetchHostsAsync and HostFetchTask; HostFetchTask handles any value
     * other than NET_WIFI as the WAP side.
     */
    public static final int NET_WIFI = 0;
    public static final int NET_GPRS = 1;

    /**
     * The JSON keys parseHostsJson reads, in the order each half of HOST_MAPS must follow. Its
     * length, 8, is the offset of the WAP half.
     */
    public static final String HOST_TYPE_NAMES[] = new String[] {
            TYPE_APP, TYPE_API, TYPE_DOWNLOAD, TYPE_UPLOAD, TYPE_MIPUSH, MARKET_HOST,
            TYPE_SMALL_FILES, TYPE_BIG_FILES
    };

    // wifi network
    static Map<String, Integer> XMPP_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> API_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> DOWNLOAD_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> UPLOAD_HOSTS = new ConcurrentHashMap<String, Integer>();

    // wap network
    static Map<String, Integer> XMPP_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> API_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> DOWNLOAD_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> UPLOAD_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();

    // mipush and market
    static Map<String, Integer> MIPUSH_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> MIPUSH_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> MARKET_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> MARKET_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();

    // small file and big file
    static Map<String, Integer> BIG_FILE_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> BIG_FILE_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> SMALL_FILE_HOSTS = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> SMALL_FILE_HOSTS_WAP = new ConcurrentHashMap<String, Integer>();

    /**
     * Sixteen maps: Wi-Fi at indices 0 to 7, then WAP at 8 to 15, each half in HOST_TYPE_NAMES
     * order. parseHostsJson writes into them by position.
     */
    public static Map[] HOST_MAPS;

    /**
     * Listeners notified after each successful fetch. A listener added twice is called twice, and
     * removeListener drops one occurrence.
     */
    static List<HostListener> listeners;

    static {
        // Test builds seed one rank-0 host per map for the four main services. Market, small-file
        // and big-file maps start empty in every build until a fetch or saved prefs fill them.
        if (BuildSettings.IS_TEST_SERVER) {
            XMPP_HOSTS.put("app.preview.example", 0);
            API_HOSTS.put(NetworkEndpoints.apiHost, 0);
            DOWNLOAD_HOSTS.put("files.preview.example", 0);
            UPLOAD_HOSTS.put("files.preview.example", 0);

            XMPP_HOSTS_WAP.put("app.preview.example", 0);
            API_HOSTS_WAP.put(NetworkEndpoints.apiHostForBuild, 0);
            DOWNLOAD_HOSTS_WAP.put("files.preview.example", 0);
            UPLOAD_HOSTS_WAP.put("files.preview.example", 0);
        } else {
            // Ranks 0 to 7 give a fixed preference order. A host may appear in several services'
            // maps, each with its own rank; for example, one address sits at rank 6 in both the
            // XMPP and download maps.
            XMPP_HOSTS.put("203.0.113.1", 0);
            XMPP_HOSTS.put("app01.nodes.gslb.example", 1);
            XMPP_HOSTS.put("203.0.113.2", 2);
            XMPP_HOSTS.put("203.0.113.3", 3);
            XMPP_HOSTS.put("203.0.113.4", 4);
            XMPP_HOSTS.put("203.0.113.5", 5);
            XMPP_HOSTS.put("203.0.113.6", 6);
            XMPP_HOSTS.put("app02.nodes.gslb.example", 7);

            API_HOSTS.put("203.0.113.7", 0);
            API_HOSTS.put("api01.nodes.gslb.example", 1);
            API_HOSTS.put("203.0.113.8", 2);
            API_HOSTS.put("203.0.113.9", 3);
            API_HOSTS.put("203.0.113.10", 4);
            API_HOSTS.put("203.0.113.11", 5);
            API_HOSTS.put("203.0.113.12", 6);
            API_HOSTS.put("api02.nodes.gslb.example", 7);

            DOWNLOAD_HOSTS.put("203.0.113.13", 0);
            DOWNLOAD_HOSTS.put("download01.nodes.gslb.example", 1);
            DOWNLOAD_HOSTS.put("203.0.113.14", 2);
            DOWNLOAD_HOSTS.put("203.0.113.15", 3);
            DOWNLOAD_HOSTS.put("203.0.113.16", 4);
            DOWNLOAD_HOSTS.put("203.0.113.17", 5);
            DOWNLOAD_HOSTS.put("203.0.113.6", 6);
            DOWNLOAD_HOSTS.put("download02.nodes.gslb.example", 7);

            UPLOAD_HOSTS.put("203.0.113.18", 0);
            UPLOAD_HOSTS.put("upload01.nodes.gslb.example", 1);
            UPLOAD_HOSTS.put("203.0.113.19", 2);
            UPLOAD_HOSTS.put("203.0.113.20", 3);
            UPLOAD_HOSTS.put("203.0.113.21", 4);
            UPLOAD_HOSTS.put("203.0.113.22", 5);
            UPLOAD_HOSTS.put("203.0.113.23", 6);
            UPLOAD_HOSTS.put("upload02.nodes.gslb.example", 7);

            XMPP_HOSTS_WAP.put("203.0.113.1", 0);
            XMPP_HOSTS_WAP.put("app01.nodes.gslb.example", 1);
            XMPP_HOSTS_WAP.put("203.0.113.2", 2);
            XMPP_HOSTS_WAP.put("203.0.113.3", 3);
            XMPP_HOSTS_WAP.put("203.0.113.4", 4);
            XMPP_HOSTS_WAP.put("203.0.113.5", 5);
            XMPP_HOSTS_WAP.put("203.0.113.6", 6);
            XMPP_HOSTS_WAP.put("app02.nodes.gslb.example", 7);

            API_HOSTS_WAP.put("203.0.113.7", 0);
            API_HOSTS_WAP.put("api01.nodes.gslb.example", 1);
            API_HOSTS_WAP.put("203.0.113.8", 2);
            API_HOSTS_WAP.put("203.0.113.9", 3);
            API_HOSTS_WAP.put("203.0.113.10", 4);
            API_HOSTS_WAP.put("203.0.113.11", 5);
            API_HOSTS_WAP.put("203.0.113.12", 6);
            API_HOSTS_WAP.put("api02.nodes.gslb.example", 7);

            DOWNLOAD_HOSTS_WAP.put("203.0.113.13", 0);
            DOWNLOAD_HOSTS_WAP.put("download01.nodes.gslb.example", 1);
            DOWNLOAD_HOSTS_WAP.put("203.0.113.14", 2);
            DOWNLOAD_HOSTS_WAP.put("203.0.113.15", 3);
            DOWNLOAD_HOSTS_WAP.put("203.0.113.16", 4);
            DOWNLOAD_HOSTS_WAP.put("203.0.113.17", 5);
            DOWNLOAD_HOSTS_WAP.put("203.0.113.6", 6);
            DOWNLOAD_HOSTS_WAP.put("download02.nodes.gslb.example", 7);

            UPLOAD_HOSTS_WAP.put("203.0.113.18", 0);
            UPLOAD_HOSTS_WAP.put("upload01.nodes.gslb.example", 1);
            UPLOAD_HOSTS_WAP.put("203.0.113.19", 2);
            UPLOAD_HOSTS_WAP.put("203.0.113.20", 3);
            UPLOAD_HOSTS_WAP.put("203.0.113.21", 4);
            UPLOAD_HOSTS_WAP.put("203.0.113.22", 5);
            UPLOAD_HOSTS_WAP.put("203.0.113.23", 6);
            UPLOAD_HOSTS_WAP.put("upload02.nodes.gslb.example", 7);

            // Only release builds give the MIPUSH maps a default host.
            MIPUSH_HOSTS.put("203.0.113.24", 0);
            MIPUSH_HOSTS_WAP.put("203.0.113.24", 0);
        }
        // same order as HOST_TYPE_NAMES, first for wifi, then for wap
        HOST_MAPS = new Map[] {
                XMPP_HOSTS, API_HOSTS, DOWNLOAD_HOSTS, UPLOAD_HOSTS, MIPUSH_HOSTS, MARKET_HOSTS,
                SMALL_FILE_HOSTS, BIG_FILE_HOSTS, XMPP_HOSTS_WAP, API_HOSTS_WAP, DOWNLOAD_HOSTS_WAP,
                UPLOAD_HOSTS_WAP, MIPUSH_HOSTS_WAP, MARKET_HOSTS_WAP, SMALL_FILE_HOSTS_WAP, BIG_FILE_HOSTS_WAP
        };

        listeners = new ArrayList<HostListener>();
    }

    /**
     * Reports only the four main services, leaving out MIPUSH, market and file-size maps, and
     * labels the WAP maps gprs.
     */
    public static String dumpHostState() {
        StringBuilder state = new StringBuilder();
        state.append("当前域名：\n");
        state.append("XMPP:" + currentXmppHost);
        state.append(" API:" + currentApiHost);
        state.append(" FileDL:" + currentDownloadHost);
        state.append(" FileUL:" + currentUploadHost);

        state.append("\nBucket List:\n");
        state.append("XMPP:\n wifi:\n" + formatHostMap(XMPP_HOSTS));
        state.append(" gprs:\n" + formatHostMap(XMPP_HOSTS_WAP));
        state.append("API:\n wifi:\n" + formatHostMap(API_HOSTS));
        state.append(" gprs:\n" + formatHostMap(API_HOSTS_WAP));
        state.append("File Download:\n wifi:\n" + formatHostMap(DOWNLOAD_HOSTS));
        state.append(" gprs:\n" + formatHostMap(DOWNLOAD_HOSTS_WAP));
        state.append("File Upload:\n wifi:\n" + formatHostMap(UPLOAD_HOSTS));
        state.append(" gprs:\n" + formatHostMap(UPLOAD_HOSTS_WAP));

        return state.toString();
    }

    private static String formatHostMap(Map<String, Integer> hosts) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> e : hosts.entrySet()) {
            builder.append("  " + e.getKey() + ":" + e.getValue() + "\n");
        }
        return builder.toString();
    }

    /**
     * Returns the host with the smallest rank that is not in existingHosts. It returns an empty
     * string when the map is empty or every host is excluded. Ties keep the first host seen in the
     * map's iteration order. Example: {a:2, b:0, c:0} with b excluded gives c.
     */
    public static String selectLeastLoadedHost(Map<String, Integer> hosts, List<String> existingHosts) {
        String selectedHost = "";
        int leastUsedTimes = Integer.MAX_VALUE;
        for (Map.Entry<String, Integer> entry : hosts.entrySet()) {
            if (existingHosts != null && existingHosts.contains(entry.getKey())) {
                continue;
            }
            if (leastUsedTimes > entry.getValue()) {
                selectedHost = entry.getKey();
                leastUsedTimes = entry.getValue();
            }
        }

        // These are identity checks, so only the shared API, download and upload maps update the
        // recorded host; any other map, including a copy, leaves it alone.
        if (hosts == API_HOSTS_WAP || hosts == API_HOSTS) {
            HostManager.currentApiHost = selectedHost;
        } else if (hosts == DOWNLOAD_HOSTS_WAP || hosts == DOWNLOAD_HOSTS) {
            HostManager.currentDownloadHost = selectedHost;
        } else if (hosts == UPLOAD_HOSTS_WAP || hosts == UPLOAD_HOSTS) {
            HostManager.currentUploadHost = selectedHost;
        }

        return selectedHost;
    }

    public static Map<String, Integer> getHostMap(Context context, HostGroup hostGroup) {
        return hostGroup.getHostsForNetwork(context);
    }

    public static void loadHostsFromPrefs(Context context) {
        for (HostBucket bucket : HostBucket.values()) {
            bucket.loadFromPrefs(context);
        }
    }

    /**
     * Fetches the bucket list with tid -1, so ISP info is saved and no tid parameter is sent.
     */
    public static void fetchHosts(Context context, int type) {
        fetchHostsAsync(context, type, -1);
    }

    public static void fetchHostsAsync(Context context, int type, int tid) {
        // NET_GPRS runs only without Wi-Fi, NET_WIFI only with Wi-Fi, and any other type always
        // runs. For example, NET_WIFI while on mobile data starts nothing.
        if ((type != NET_GPRS || !CommonUtils.isWifiConnected(context))
                && (type != NET_WIFI || CommonUtils.isWifiConnected(context))) {
            AsyncTaskUtils.executeTask(new HostFetchTask(context, tid, type), (Void[]) null);
        }
    }

    public static void addListener(HostListener listener) {
        listeners.add(listener);
    }

    public static void setXmppHost(String host) {
        currentXmppHost = host;
    }

    /**
     * k is the first HOST_MAPS slot to fill, 0 for Wi-Fi and 8 for WAP. It advances once per name
     * even when that name is absent, which keeps the positions aligned.
     */
    public static void parseHostsJson(JSONObject json, int k) throws JSONException {
        if (json == null) {
            return;
        }
        for (String name : HOST_TYPE_NAMES) {
            JSONArray jsonHosts = json.optJSONArray(name);
            if (jsonHosts != null && jsonHosts.length() > 0) {
                Map<String, Integer> hosts = new HashMap<String, Integer>(jsonHosts.length());
                // Every host but the last gets its array index as its rank, and the last gets
                // Integer.MAX_VALUE - 1, the cap penalizeHosts never exceeds. Example: [x, y, z]
                // gives x:0, y:1, z:MAX_VALUE-1, and a one-element array gives only the capped
                // rank. A repeated name keeps its later rank.
                for (int i = 0; i < jsonHosts.length() - 1; i++) {
                    hosts.put(jsonHosts.getString(i), i);
                }
                hosts.put(jsonHosts.getString(jsonHosts.length() - 1), Integer.MAX_VALUE - 1);
                if (hosts.size() > 0) {
                    // Clear then putAll works in place on the shared map, so HostBucket and
                    // HostGroup see the new list; between the two calls, other readers find the
                    // map empty.
                    HOST_MAPS[k].clear();
                    HOST_MAPS[k].putAll(hosts);
                }
            }
            k++;
        }
    }

    public static void saveHostsToPrefs(Context context) {
        for (HostBucket bucket : HostBucket.values()) {
            bucket.saveToPrefs(context);
        }
    }

    public static void removeListener(HostListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds one to the rank of each listed host that is in the map, but only while that rank is
     * below Integer.MAX_VALUE - 1, so ranks stop at that cap. Example: rank 3 penalized twice
     * becomes 5, and a host listed twice in excludedHosts is raised twice. Hosts not in the map
     * are ignored.
     */
    public static void penalizeHosts(Map<String, Integer> hosts, List<String> excludedHosts) {
        if (hosts == null || hosts.size() == 0
                || excludedHosts == null || excludedHosts.size() == 0) {
            return;
        }
        for (String key : excludedHosts) {
            if (hosts.containsKey(key)) {
                if (hosts.get(key) < Integer.MAX_VALUE - 1) {
                    hosts.put(key, hosts.get(key) + 1);
                }
            }
        }
    }

    /**
     * Stores isp_province_city_country_ip_tid under the key for the network kind. NetStatsReporter
     * appends this string to its stats keys and expects these six parts. getString and getInt
     * throw on a missing field, which stops HostFetchTask before the listeners run.
     */
    static void saveIspInfo(JSONObject jRData, int netType, Context context) throws JSONException {
        PreferenceUtils.putString2(
                context,
                netType == NET_GPRS ? PREF_ISP_GPRS : PREF_ISP_WIFI,
                String.format("%s_%s_%s_%s_%s_%d",
                        jRData.getString("isp"),
                        jRData.getString("province"),
                        jRData.getString("city"),
                        jRData.getString("country"),
                        jRData.getString("ip"),
                        jRData.getInt("tid")));
    }

    public static void clearHostPrefs(Context context) {
        for (HostBucket bucket : HostBucket.values()) {
            bucket.clearPrefs(context);
        }
    }

    /**
     * 86400000 ms is 24 hours. With no stored time, the default 0 makes the list count as expired.
     */
    public static boolean isHostListExpired(Context context) {
        long lastGetIps = PreferenceUtils.getLong2(context, PREF_LAST_GET_IPS, 0L);
        return (System.currentTimeMillis() - lastGetIps) > 86400000L;
    }
}

/*
 * Binds each persisted host list to one of HostManager's shared static maps and to a
 * SharedPreferences file name, so the live map can be written to that file, wiped from it or
 * restored from it. Sixteen constants cover eight services, each on Wi-Fi and on WAP. HostManager
 * loops over all of them in loadHostsFromPrefs, saveHostsToPrefs and clearHostPrefs, and HostGroup
 * pairs them per service.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

enum HostBucket {
    HOST_APP(HostManager.XMPP_HOSTS, "xmpp_hosts"),
    HOST_API(HostManager.API_HOSTS, "api_hosts"),
    HOST_DOWNLOAD(HostManager.DOWNLOAD_HOSTS, "file_dl_hosts"),
    HOST_UPLOAD(HostManager.UPLOAD_HOSTS, "file_hosts"),
    HOST_MIPUSH(HostManager.MIPUSH_HOSTS, "mipush_hosts"),
    HOST_MARKET(HostManager.MARKET_HOSTS, "market_hosts"),
    HOST_SMALL_FILE(HostManager.SMALL_FILE_HOSTS, "small_file_hosts"),
    HOST_BIG_FILE(HostManager.BIG_FILE_HOSTS, "big_file_hosts"),
    HOST_APP_WAP(HostManager.XMPP_HOSTS_WAP, "xmpp_hosts_wap"),
    HOST_API_WAP(HostManager.API_HOSTS_WAP, "api_hosts_wap"),
    HOST_DOWNLOAD_WAP(HostManager.DOWNLOAD_HOSTS_WAP, "file_dl_hosts_wap"),
    HOST_UPLOAD_WAP(HostManager.UPLOAD_HOSTS_WAP, "file_hosts_wap"),
    HOST_MIPUSH_WAP(HostManager.MIPUSH_HOSTS_WAP, "mipush_hosts_wap"),
    HOST_MARKET_WAP(HostManager.MARKET_HOSTS_WAP, "market_hosts_wap"),
    HOST_SMALL_FILE_WAP(HostManager.SMALL_FILE_HOSTS_WAP, "small_file_hosts_wap"),
    HOST_BIG_FILE_WAP(HostManager.BIG_FILE_HOSTS_WAP, "big_file_hosts_wap");
    /**
     * This is the same map object HostManager holds, not a copy, so loading here changes what
     * HOST_MAPS and HostGroup return.
     */
    Map<String, Integer> hostMap;
    String prefName;

    HostBucket(Map<String, Integer> hostMap, String prefName){
        this.hostMap = hostMap;
        this.prefName = prefName;
    }

    Map<String, Integer> getHostMap(){
        return this.hostMap;
    }

    void saveToPrefs(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                this.prefName, Context.MODE_PRIVATE).edit();
        // Clearing first drops hosts that were saved earlier but are no longer in the map.
        editor.clear();
        for(Map.Entry<String, Integer> e : hostMap.entrySet()){
            String host = (String)e.getKey();
            Integer value = (Integer)e.getValue();
            editor.putInt(host, value.intValue());
        }
        editor.commit();
    }

    void clearPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    void loadFromPrefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        if (sp != null) {
            Map hosts = sp.getAll();
            // An empty or never-written file leaves the built-in defaults untouched instead of
            // emptying the map.
            if (hosts != null && hosts.size() > 0) {
                this.hostMap.clear();
                for (Map.Entry entry : (Set<Map.Entry>) hosts.entrySet()) {
                    String host = (String) entry.getKey();
                    // saveToPrefs wrote these values with putInt, so each entry reads back as an
                    // Integer.
                    Integer value = (Integer) entry.getValue();
                    this.hostMap.put(host, value);
                }
            }
        }
    }
}

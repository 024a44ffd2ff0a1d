/*
 * Pairs each service's Wi-Fi bucket with its WAP bucket. getHostsForNetwork returns the Wi-Fi map
 * when NetworkUtils.isWifi reports Wi-Fi and the WAP map otherwise, and HostManager.getHostMap
 * simply forwards to it.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;

import com.xiaomi.common.NetworkUtils;

import java.util.Map;

public enum HostGroup {
    XMPP(HostBucket.HOST_APP, HostBucket.HOST_APP_WAP),
    API(HostBucket.HOST_API, HostBucket.HOST_API_WAP),
    UPLOAD_FILE(HostBucket.HOST_UPLOAD, HostBucket.HOST_UPLOAD_WAP),
    DOWNLOAD_FILE(HostBucket.HOST_DOWNLOAD, HostBucket.HOST_DOWNLOAD_WAP),
    MIPUSH(HostBucket.HOST_MIPUSH, HostBucket.HOST_MIPUSH_WAP),
    MARKET(HostBucket.HOST_MARKET, HostBucket.HOST_MARKET_WAP),
    SMALL_FILES(HostBucket.HOST_SMALL_FILE, HostBucket.HOST_SMALL_FILE_WAP),
    BIG_FILES(HostBucket.HOST_BIG_FILE, HostBucket.HOST_BIG_FILE_WAP);

    HostBucket hostBucket;
    HostBucket wapHostBucket;

    HostGroup(HostBucket hostBucket, HostBucket wapHostBucket){
        this.hostBucket = hostBucket;
        this.wapHostBucket = wapHostBucket;
    }

    final Map<String, Integer> getHostsForNetwork(Context context){
        // The returned map is HostManager's shared map itself, so changes made through
        // penalizeHosts reach every caller.
        return NetworkUtils.isWifi(context) ? this.hostBucket.getHostMap() :
                this.wapHostBucket.getHostMap();
    }
}

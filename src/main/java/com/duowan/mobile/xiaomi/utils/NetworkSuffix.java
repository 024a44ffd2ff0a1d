/*
 * String suffixes that Utils.getNetworkSuffix returns for Wi-Fi, 3G, 2G or no recognised network.
 */
package com.duowan.mobile.xiaomi.utils;

public class NetworkSuffix {

    public static final String NONE_SUFFIX = "";
    public static final String WIFI_SUFFIX = ",w";
    public static final String NETWORK_3G_SUFFIX = ",3";
    public static final String NETWORK_2G_SUFFIX = ",2";
}

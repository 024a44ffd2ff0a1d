/*
 * Details of one successful login: the ids from the reply, the duration in ms, the transport used
 * and the server address.
 */
package com.duowan.mobile.connect;

import java.net.InetSocketAddress;

public class LoginResult {
    int sid;
    int uid;
    long elapsedMs;
    boolean isUdp;
    InetSocketAddress address;
}

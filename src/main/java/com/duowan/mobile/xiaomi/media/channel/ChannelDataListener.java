/*
 * Callback for incoming packets, keyed by int type codes. MediaChannel checks a login reply's
 * header type against the LOGIN_OK constants, and onData tells the listener whether the data
 * arrived over TCP.
 */
package com.duowan.mobile.xiaomi.media.channel;

public interface ChannelDataListener {
    int LOGIN_OK_UDP_A = 46082;
    int LOGIN_OK_TCP = 205826;
    int LOGIN_OK_UDP_B = 9730;
    int LOGIN_OK_UDP_C = 9218;
    int TYPE_M = 16898;
    int TYPE_H = 5120258;
    int TYPE_B = 34562;
    int TYPE_I = 208642;
    static final int TYPE_D = 207618;
    static final int TYPE_J = 209154;
    static final int TYPE_N = 220930;
    static final int TYPE_L = 41218;
    static final int TYPE_K = 18690;
    static final int TYPE_O = 71682;
    static final int TYPE_Q = 220162;
    static final int TYPE_P = 592386;
    static final int PROTOCOL_VERSION = 2;

    void onData(byte[] data, boolean tcp);
}

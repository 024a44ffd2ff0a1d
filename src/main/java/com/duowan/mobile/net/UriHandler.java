/*
 * Callback for unmarked packets, registered in CommandDispatcher under the 32-bit command read at
 * offset 4, together with the command constants used on the wire. Every listed command ends in the
 * byte URI_LOW_BYTE. Messages built by MediaHeader, ProtoHeader and MarshallableHolder share a
 * HEADER_SIZE-byte prefix of total length, command and RES_CODE.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;

public interface UriHandler {

    public final static int URI_520A02 = 0x520A02;
    public final static int URI_P2P_FORWARD = 0x520B02;
    public final static int URI_520C02 = 0x520C02;
    public final static int URI_520D02 = 0x520D02;
    public final static int URI_520E02 = 0x520E02;
    public final static int URI_520F02 = 0x520F02;

    public final static int URI_8702 = 0x8702;
    public final static int URI_32402 = 0x32402;
    public final static int URI_32B02 = 0x32B02;
    public final static int URI_B402 = 0xB402;

    public final static int URI_2602 = 0x2602;
    public final static int URI_2402 = 0x2402;
    public final static int URI_4E2102 = 0x4E2102;
    public final static int URI_32F02 = 0x32F02;
    public final static int URI_33102 = 0x33102;

    public final static int URI_4902 = 0x4902;
    public final static int URI_A102 = 0xA102;
    public final static int URI_4202 = 0x4202;
    public final static int URI_35C02 = 0x35C02;
    public final static int URI_35E02 = 0x35E02;

    public final static int URI_36202 = 0x36202;
    public final static int URI_STAT_TO_MS = 0x36302;
    public final static int URI_11802 = 0x11802;
    public final static int URI_90A02 = 0x90A02;
    public final static int URI_MEDIA_HEADER = 0x273C02;
    public final static int URI_P2P_CMD = 0x36B202;

    public final static short RES_CODE = 200;
    public final static int HEADER_SIZE = 10;
    public final static int URI_LOW_BYTE = 0x02;

    /**
     * fromUdp is passed unchanged from dispatch and tells the handler whether the packet arrived
     * over UDP.
     */
    public void handle(ByteBuffer buf, boolean fromUdp);

}

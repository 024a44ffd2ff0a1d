/*
 * Reads a packet's length from the int at offset 0 and its type from offset 4.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.utils.Utils;

public class PacketReader {
    public static int readLength(byte[] arr) {
        return Utils.readIntAt(arr, 0);
    }

    public static int readType(byte[] arr) {
        return Utils.readIntAt(arr, 4);
    }
}

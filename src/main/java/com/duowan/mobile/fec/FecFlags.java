/*
 * Holds a strategy flag byte and a ratio that FecEncoder copies between its saved and active
 * state. Low-nibble bits steer FecRateStrategy and high-nibble bits steer FecSeqStrategy.
 */
package com.duowan.mobile.fec;

public class FecFlags {

    public static final int FLAG_NONE = 0;
    public static final byte FLAG_SEQ = 0x1;
    public static final byte FLAG_PARITY = 0x2;
    public static final byte FLAG_MASK_LOW = 0xF;
    public static final byte FLAG_FEC = 0x10;
    public static final byte FLAG_GROUP = 0x20;
    public static final byte FLAG_MASK_HIGH = -0x10;

    public byte flags;
    public float ratio;

    public FecFlags() {
        ratio = 0;
    }

    public void copyTo(FecFlags dst) {
        dst.flags = flags;
        dst.ratio = ratio;
    }

}

/*
 * Per-frame parameters that FecEncoder.setFrameParams fills, read by the strategies and
 * buildPacket.
 */
package com.duowan.mobile.fec;

public class FecSettings {

    final FecEncoder encoder;

    public byte version;
    public byte mode;
    public int segmentLength;
    public int level;

    public FecSettings(FecEncoder encoder) {
        this.encoder = encoder;
    }
}

/*
 * A mutable holder for one video frame's size, flags, sequence numbers, payload bytes and tags,
 * with setters that fill several fields at once.
 */
package com.duowan.mobile.ipc;

public class FrameInfo {

    public int width;

    public int height;

    public int stride;

    public int flags;

    public int frameIndex;

    public int seqNo;

    public byte[] payload;

    public String tag;

    public int id;

    public long timeKeyHigh;

    public long timeKeyLow;

    public int quality;

    public int rotation;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setFrameData(int w, int h, int frameDiff, int seqNumber, int f, byte[] data) {
        width = w;
        height = h;
        stride = h;
        flags = f;
        payload = data;
        frameIndex = frameDiff;
        seqNo = seqNumber;
        // frameDiff fills the upper 32 bits and seqNumber the lower ones, so frameDiff 2 and
        // seqNumber 5 give 0x0000000200000005; timeKeyLow below swaps the two halves.
        timeKeyHigh = ((long) frameDiff << 32) | seqNumber;
        timeKeyLow = ((long) seqNumber << 32) | frameDiff;
    }

}

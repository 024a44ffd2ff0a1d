/*
 * One missing downlink packet awaiting resend, with its retry count, last send time and server
 * flags.
 */
package com.duowan.mobile.player;

class ResendEntry {
    int seq = 0;
    int nextFrameSeq = 0;
    int frameSeq = 0;
    int resendTimes = 0;
    int resendTime = 0;
    boolean inServer = true;
    boolean resent = false;
}

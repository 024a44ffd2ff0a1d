/*
 * Lets a caller put the resend queue into restoring mode from a given frame seq.
 */
package com.duowan.mobile.player;

public interface ResendCallback {
    public void stopResend(int frameSeq);
}

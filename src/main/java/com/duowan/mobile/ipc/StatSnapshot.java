/*
 * Holds five averaged statistics, one float each.
 */
package com.duowan.mobile.ipc;

class StatSnapshot {

    public float playRate;

    public float upResend;

    public float downResend;

    public float playPktLoss;

    public float audioResend;

}

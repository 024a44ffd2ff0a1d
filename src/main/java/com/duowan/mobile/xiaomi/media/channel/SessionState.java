/*
 * Holds the outcome of a media login: the success flag, uid and sid, the server address, and the
 * port results of the TCP and UDP connects. MediaChannel fills these in during login. A new state
 * starts logged out, with zero ids and no address.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.media.IPInfo;

public class SessionState  {
    final MediaChannel owner;

    private boolean loggedIn;
    private int uid;
    private int sid;
    private IPInfo ipInfo;
    /**
     * These are package-private so MediaChannel can set them directly from the connect result's
     * port. They stay 0 when a login path leaves them unset.
     */
    int tcpResult;
    int udpResult;

    public SessionState(MediaChannel owner) {
        this.owner = owner;
        loggedIn = false;
        uid = 0;
        sid = 0;
        ipInfo = null;
        tcpResult = 0;
        udpResult = 0;
    }

    /**
     * Shallow copy: the owner and the IPInfo reference are shared with the original, not
     * duplicated.
     */
    public SessionState copy() {
        SessionState copy = new SessionState(owner);
        copy.loggedIn = loggedIn;
        copy.uid = uid;
        copy.sid = sid;
        copy.ipInfo = ipInfo;
        copy.tcpResult = tcpResult;
        copy.udpResult = udpResult;
        return copy;
    }

    public void setSid(int pSid) {
        sid = pSid;
    }

    public void setIpInfo(IPInfo info) {
        ipInfo = info;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUid(int pUid) {
        uid = pUid;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int getSid() {
        return sid;
    }

    public int getUid() {
        return uid;
    }

    public int getTcpResult() {
        return tcpResult;
    }

    public int getUdpResult() {
        return udpResult;
    }

    public IPInfo getIpInfo() {
        return ipInfo;
    }
}

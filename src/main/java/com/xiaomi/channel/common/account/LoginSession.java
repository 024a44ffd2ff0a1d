/*
 * Holds what a successful login returned (user id, sid, token, nickname) together with the offset
 * between the local clock and the server's time.
 */
package com.xiaomi.channel.common.account;

import com.xiaomi.channel.common.utils.MyLog;

public class LoginSession {
    public String uid;
    public String sid;
    public String token;
    public String nickname;
    /** The difference between the time when get session from server and the current system time */
    public long timeDiff = 0L;

    public LoginSession(String uid, String sid, String token, String nickname, String time) {
        this.uid = uid;
        this.sid = sid;
        this.token = token;
        this.nickname = nickname;

        this.timeDiff = elapsedSince(time);
    }

    /**
     * Parse time from server, calculate the difference between
     * the current system time and server.
     */
    public static long elapsedSince(String time) {
        // Example: a server time of "1000" with a local clock of 1500 gives 500, so a positive
        // value means the local clock is ahead. A null, empty or non-numeric time gives 0.
        long timeDiff = 0L;
        try {
            long serverTime = Long.parseLong(time);
            long systemTime = System.currentTimeMillis();
            timeDiff = systemTime - serverTime;
        } catch (NumberFormatException e) {
            MyLog.logException(e);
        }
        return timeDiff;
    }
}

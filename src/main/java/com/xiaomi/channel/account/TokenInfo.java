/*
 * Carries the tokens and details returned by a login, with createdTime holding an elapsed time
 * rather than a clock time.
 */
package com.xiaomi.channel.account;

import com.xiaomi.channel.common.utils.MyLog;

public class TokenInfo {
    public String userId;
    public String sid;
    public String passToken;
    public String serviceToken;
    public String pecurity;
    public String security;
    public String nickname;

    public int reset = -1;

    public int isNew = -1;

    public long createdTime = 0;

    public String extraInfo;

    public String tokenV3;

    /**
     * createdTime arrives as a decimal timestamp string and is stored as its age in milliseconds.
     */
    public TokenInfo(String userId, String sid, String passToken, String serviceToken, String tokenV3, String pecurity, String security, String nickname, String createdTime) {
        this.userId = userId;
        this.sid = sid;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.tokenV3 = tokenV3;
        this.pecurity = pecurity;
        this.security = security;
        this.nickname = nickname;
        this.createdTime = elapsedMillis(createdTime);
    }

    // Milliseconds from the given timestamp until now, or 0 if it is not a number.
    public static long elapsedMillis(String timestamp) {
        long result = 0;
        try {
            long time = Long.parseLong(timestamp);
            // For example, a timestamp 5000 ms before now gives 5000. A null or non-numeric string
            // is logged and gives 0.
            result = System.currentTimeMillis() - time;
        } catch (NumberFormatException e) {
            MyLog.exception(e);
        }
        return result;
    }

}

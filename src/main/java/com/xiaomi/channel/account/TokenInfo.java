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

    /**
     * This holds how long ago the token was made, not a clock time.
     */
    public long createdTime = 0;

    public String extraInfo;

    public String tokenV3;

    public TokenInfo(String uid, String s, String pt, String st, String v3, String ps, String ss, String nn, String ct) {
        userId = uid;
        sid = s;
        passToken = pt;
        serviceToken = st;
        tokenV3 = v3;
        pecurity = ps;
        security = ss;
        nickname = nn;
        createdTime = elapsedMillis(ct);
    }

    // Milliseconds from the given timestamp until now, or 0 if it is not a number.
    public static long elapsedMillis(String ct) {
        long result = 0;
        try {
            long time = Long.parseLong(ct);
            result = System.currentTimeMillis() - time;
        } catch (NumberFormatException e) {
            MyLog.exception(e);
        }
        return result;
    }

}

/*
 * Mutable holder for one account: login credentials, the server session (sid, token), an optional
 * ticket, profile text and two status flags from the server. All fields are public and are set by
 * the constructor or the setters without any checks.
 */
package com.xiaomi.channel.common.account;

public class XMAccount {
    public static final int RESET_YES = 1;
    public static final int NEW_YES = 1;

    public static final int RESET_NO = 0;
    public static final int NEW_NO = 0;

    public static final String ACCOUNT_TYPE = "com.miui.auth";
    public static final String TOKEN_TYPE = "token";

    public String username;
    public String password;

    public String uuid;

    public String sid;
    public String token;
    public String ticket;

    public String nickname;
    public String extraInfo;
    public String extraInfo2;

    /**
     * Both flags hold -1 until setStatus runs; the YES and NO constants name the values 1 and 0.
     */
    public int reset = -1;
    public int isNew = -1;

    public XMAccount(String username,String pwd,String uid,String nickName,String extra,String extra2){
        this.username = username;
        this.password = pwd;
        this.uuid = uid;
        this.nickname = nickName;
        this.extraInfo = extra;
        this.extraInfo2 = extra2;
    }

    public void setStatus(int reset, int isNew) {
        this.reset = reset;
        this.isNew = isNew;
    }

    /**
     * Copies only sid and token; the session's uid, nickname and timeDiff are not kept.
     */
    public void setSessionFromLogin(LoginSession session) {
        this.sid = session.sid;
        this.token = session.token;
    }

    public void setTicket(String ticket){
        this.ticket = ticket;
    }

    public void setSession(String sid, String token) {
        this.sid = sid;
        this.token = token;
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(" username:").append(username);
        sb.append(" password:").append(password == null ? "null" : "***");
        sb.append(" uuid:").append(uuid);
        sb.append(" nickname:").append(nickname);
        sb.append(" sid:").append(sid);
        sb.append(" token:").append(token == null ? "null" : "***");
        sb.append(" reset:").append(reset);
        sb.append(" isNew:").append(isNew);
        return sb.toString();
    }
}

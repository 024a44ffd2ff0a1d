/*
 * Holds one account's identity, tokens and two state flags as public mutable fields. The
 * constructor sets the identity, copyFrom or setTokens fills the six token fields from a login
 * result, and setFlags and setExtraInfo set the rest. toString gives a multi-line dump for
 * logging.
 */
package com.xiaomi.channel.account;

public class AccountInfo {
    public static final String AUTH_PACKAGE = "com.miui.auth";
    public static final String TOKEN_TYPE = "token";

    /**
     * These are the values meant for setFlags. Both flag fields stay at -1 until setFlags is
     * called.
     */
    public static final int NEW_ON = 1;
    public static final int NEW_OFF = 0;
    public static final int RESET_ON = 1;
    public static final int RESET_OFF = 0;

    public String username;
    public String password;
    public String uuid;
    public String nickname;
    public String remark;
    public String sid;
    public String serviceToken;
    public String pecurity;
    public String passToken;
    public String security;
    public String extraInfo;
    public String tokenV3;
    public int reset = -1;
    public int isNew = -1;
    public String avatarUrl;

    /**
     * The miliaoUuid argument goes to uuid, and the authToken argument is stored in remark, apart
     * from the token fields.
     */
    public AccountInfo(String username, String password, String miliaoUuid, String nickname, String url, String authToken) {
        this.username = username;
        this.password = password;
        this.uuid = miliaoUuid;
        this.nickname = nickname;
        this.avatarUrl = url;
        this.remark = authToken;
    }

    public void setFlags(int reset, int isNew) {
        this.reset = reset;
        this.isNew = isNew;
    }

    /**
     * Only the six token fields are copied. The userId, nickname, reset, isNew, createdTime and
     * extraInfo of ti are not taken, and a null ti throws NullPointerException.
     */
    public void copyFrom(TokenInfo ti) {
        setTokens(ti.sid, ti.passToken, ti.serviceToken, ti.tokenV3, ti.pecurity, ti.security);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * All six fields are overwritten, and null arguments clear them.
     */
    public void setTokens(String sid, String passToken, String serviceToken, String tokenV3, String pecurity, String security) {
        this.sid = sid;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.tokenV3 = tokenV3;
        this.pecurity = pecurity;
        this.security = security;
    }

    /**
     * The password and the tokens are masked. remark, extraInfo and avatarUrl are left out.
     */
    @Override
    public String toString() {
        // Each field goes on its own line, with a blank line before and after the block. sid,
        // pecurity and security are printed as they are.
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("username: ").append(username).append("\n");
        sb.append("password: ").append(password == null ? "null" : "***").append("\n");
        sb.append("uuid: ").append(uuid).append("\n");
        sb.append("nickname: ").append(nickname).append("\n");
        sb.append("sid: ").append(sid).append("\n");
        sb.append("tokenV3: ").append(tokenV3 == null ? "null" : "***").append("\n");
        sb.append("reset: ").append(reset).append("\n");
        sb.append("isNew: ").append(isNew).append("\n");
        sb.append("passToken: ").append(passToken == null ? "null" : "***").append("\n");
        sb.append("pecurity: ").append(pecurity).append("\n");
        sb.append("serviceToken: ").append(serviceToken == null ? "null" : "***").append("\n");
        sb.append("security: ").append(security).append("\n");
        sb.append("\n");
        return sb.toString();
    }
}

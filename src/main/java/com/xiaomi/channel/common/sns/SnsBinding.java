/*
 * Holds one SNS binding row, usually parsed from a server JSON object. The JSON constructor always
 * copies the network id and name. A present "id" key also fills the user id, nickname and icon and
 * sets status 0; without that key status becomes 2. The no-argument constructor leaves status at
 * -1 and all strings empty.
 */
package com.xiaomi.channel.common.sns;

import org.json.JSONObject;

public class SnsBinding {

    protected String snsId = "";
    protected String snsName = "";
    protected String userId = "";
    protected String icon = "";
    protected String nickname = "";
    int status = -1;

    public SnsBinding() {

    }

    public SnsBinding(JSONObject json) {

        this.snsId = json.optString("sns_id");
        this.snsName = json.optString("sns_name");

        if (json.has("id")) {
            this.userId = json.optString("id");
            this.nickname = json.optString("nickname");
            this.icon = json.optString("icon");
            status = 0;
        } else {
            status = 2;
        }
    }

    public String getSnsId() {
        return snsId;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public String getSnsName() {
        return snsName;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public String getUserId() {
        return userId;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

package com.xiaomi.channel.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the notification center: the server's id, type, status and time of a message, and
 * what its msg_data JSON carries (text, the users it is about, the link or wall item it opens).
 */
public class NotificationCenterActivity$NotificationMessageItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public long createTime;
    public int msgType;
    public int status;
    public String resource;
    public String msgData;
    public String extraText;
    public String content;
    public String photoName;
    public String url;
    public String urlType;
    public String subType;
    public String actId;
    public String groupId;
    public ArrayList<NickAndUuid> users = new ArrayList<NickAndUuid>();

    public NotificationCenterActivity$NotificationMessageItemData(long createTime, int msgType, long id, int status, String resource, String msgData) {
        this.createTime = createTime;
        this.msgType = msgType;
        this.id = id;
        this.status = status;
        this.resource = resource;
        try {
            JSONObject data = new JSONObject(msgData);
            this.msgData = data.optString("msg");
            this.extraText = data.optString("extra");
            this.content = data.optString("content");
            this.photoName = data.optString("icon");
            this.url = data.optString("url");
            this.urlType = data.optString("url_type");
            this.subType = data.optString("sub_type", "0");
            this.actId = data.optString("act_id");
            this.groupId = data.optString("group_id");
            JSONArray userArray = data.optJSONArray("users");
            if(userArray != null) {
                for(int index = 0; index < userArray.length(); ++index) {
                    JSONObject user = userArray.getJSONObject(index);
                    this.users.add(new NickAndUuid(this, user.optString("nick"), user.getLong("uuid")));
                }
            }
        } catch (JSONException e) {
            this.msgData = msgData;
        }
    }
}

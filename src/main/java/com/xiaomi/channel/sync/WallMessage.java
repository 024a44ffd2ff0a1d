/*
 * Serializable wall post, filled from server JSON by WallManager.parseMessage and sent by
 * postMessage. attachment stays null unless the response names a resource.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.data.Attachment;

import java.io.Serializable;

public class WallMessage implements Serializable {
    private static final long serialVersionUID = -7034298102870825361L;
    public String activityId;
    public long createTime;
    public String content;
    public int replyCount;
    public int status;
    public boolean hasLocation = false;
    public String userId;
    public String userName;
    public String icon;
    public String extra;
    public Attachment attachment;
    public double latitude;
    public double longitude;
}

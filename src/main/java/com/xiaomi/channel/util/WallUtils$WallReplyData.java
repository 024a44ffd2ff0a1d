package com.xiaomi.channel.util;

/**
 * One reply from the reply list. icon is "" when missing.
 */
public class WallUtils$WallReplyData {
	public String replyId;
	public String message;
	public long createdTime;
	public String userId;
	public String nickname;
	public String icon;
}

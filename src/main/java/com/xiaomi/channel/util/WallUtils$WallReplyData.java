package com.xiaomi.channel.util;

/**
 * One reply from the reply list. avatar is "" when missing.
 */
public class WallUtils$WallReplyData {
	public String replyId;
	public String content;
	public long timestamp;
	public String account;
	public String nickname;
	public String avatar;
}

/*
 * Holds one like entry as fetchLikes parses it from the server.
 */
package com.xiaomi.channel.util;

public class WallUtils$LikeData {
	public String likerNickname;
	public String likerId;
	public String likerIcon;
	public long createdTime;
	public String extra;
}

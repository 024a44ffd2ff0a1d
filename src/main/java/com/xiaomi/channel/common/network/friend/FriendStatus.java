/*
 * One process-wide static flag that starts false; it is neither volatile nor synchronized.
 */
package com.xiaomi.channel.common.network.friend;

/**
 * Set when a screen starts a friend request that should close it once the request is done;
 * FriendActionTask finishes its activity and clears the flag.
 */
public class FriendStatus {
	public static boolean changed = false;
}

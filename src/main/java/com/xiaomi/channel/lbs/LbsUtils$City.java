package com.xiaomi.channel.lbs;

/**
 * A city entry. An id of -1 means it was never filled from the server.
 */
public class LbsUtils$City {
	public long id = -1;
	public String name = "";
}

package com.xiaomi.channel.lbs;

/**
 * A district entry. An id of -1 means it was not filled, and score defaults to 0.
 */
public class LbsUtils$POI {
	public long id = -1;
	public String name = "";
	public int score = 0;
}

package com.xiaomi.channel.data;

/**
 * String values for the group type.
 */
public class BigGroupInfo$TYPE {
    public static final String TYPE_MEMBER = "member";
    public static final String TYPE_OPEN = "open";
    public BigGroupInfo$TYPE() {
    }
}

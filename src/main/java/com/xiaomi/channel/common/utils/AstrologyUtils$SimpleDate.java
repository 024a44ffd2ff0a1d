package com.xiaomi.channel.common.utils;

/**
 * Holds a parsed birthday. A field left at -1 was absent.
 */
public class AstrologyUtils$SimpleDate
{
    public int year = -1;
    public int month = -1;
    public int day = -1;

    protected AstrologyUtils$SimpleDate() {
    }
}

package com.xiaomi.channel.providers;

/**
 * Holds no members; the related types are declared as separate WifiMessage$ classes.
 */
public final class WifiMessage {}

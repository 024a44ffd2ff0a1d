package com.xiaomi.channel.util;

/**
 * Relation kinds, ordered from the standard friend through colike to other.
 */
public enum FriendRelation$FriendType {
    standard,
    phone,
    email,
    sns,
    colike,
    other
}

/*
 * Pairs a kind of friend relation with its display label; the constructor replaces any given label
 * with an empty string when the type is other.
 */
package com.xiaomi.channel.util;

public class FriendRelation {
    public FriendType type;
    public String label;

    public FriendRelation(FriendType type, String label) {
        this.type = type;
        if (FriendType.other == type) {
            this.label = "";
        } else {
            this.label = label;
        }
    }

    public enum FriendType {
        standard,
        phone,
        email,
        sns,
        colike,
        other
    }
}

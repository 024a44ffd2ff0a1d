package com.xiaomi.channel.util;

/**
 * Holds a friend's relation kind and the label text shown for it.
 */
public class FriendRelation {
    public FriendRelation$FriendType type;
    public String label;

    public FriendRelation(FriendRelation$FriendType type, String label) {
        this.type = type;
        // The other type always gets an empty label, whatever label was passed in.
        if (FriendRelation$FriendType.other == type) {
            this.label = "";
        } else {
            this.label = label;
        }
    }
}

/*
 * Serializable record of one nearby user; -1 in distance or age marks an unknown value, and
 * equality compares only jid.
 */
package com.xiaomi.channel.lbs;

import java.io.Serializable;

class NearbyUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    boolean hidden = false;
    String nickname = "";
    String jid = "";
    int distance = -1;
    String signature = "";
    String photoKey = "";
    String gender = "";
    int age = -1;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NearbyUserInfo) {
            return ((NearbyUserInfo) obj).jid.equals(jid);
        }
        return false;
    }
}

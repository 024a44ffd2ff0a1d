/*
 * Holds a nickname and uuid string for one user of a notification item, together with that item.
 * The second constructor turns a numeric id into the uuid string, so id 42 gives "42". toString
 * prints both fields as "[nick=...,uuid=...]".
 */
package com.xiaomi.channel.ui;


import java.io.Serializable;

class NickAndUuid implements Serializable {

    private static final long SERIAL_VERSION = 600112345952111154L;

    public String nick;

    public String uuid;

    final NotificationCenterActivity.NotificationMessageItemData data;

    public NickAndUuid(NotificationCenterActivity.NotificationMessageItemData messageItemData) {
        data = messageItemData;
    }

    public NickAndUuid(NotificationCenterActivity.NotificationMessageItemData messageItemData, String name, long id) {
        data = messageItemData;
        nick = name;
        this.uuid = String.valueOf(id);
    }

    @Override
    public String toString() {
        return "[nick=" + nick + ",uuid=" + uuid + "]";
    }
}

/*
 * Mutable holder for one direct message, either read from the message cursor or built for sending;
 * copy duplicates it field by field.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.data.Attachment;

public class SinaMessage {
    public String senderId;
    public String content;
    public boolean outgoing = false;
    public String peerId;
    public long sentTime;
    public String nick;
    public boolean pending = false; //whether has sent or not.
    /**
     * Defaults to 1; SendClickListener sets 30.
     */
    public int ttl = 1;
    public Attachment attachment; //附件
    public boolean visible = true;
    public boolean selected = false;

    /**
     * The copy leaves attachment null and selected false, and carries over all other fields.
     */
    public SinaMessage copy() {
        SinaMessage m = new SinaMessage();

        m.senderId = this.senderId;
        m.content = this.content;
        m.outgoing = this.outgoing;
        m.peerId = this.peerId;
        m.sentTime = this.sentTime;
        m.nick = this.nick;
        m.pending = this.pending;
        m.ttl = this.ttl;
        m.visible = this.visible;

        return m;
    }
}

/*
 * Logs each received packet as XML together with the connection's hash code, but only while the
 * debugger's static debugEnabled flag is on. Otherwise packets pass without being logged.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.common.utils.MyLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class SmackPacketLogger implements PacketListener {
    final MiLiaoSmackDebugger debugger;

    SmackPacketLogger(MiLiaoSmackDebugger debugger) {
        this.debugger = debugger;
    }

    public void processPacket(Packet packet) {
        if (MiLiaoSmackDebugger.debugEnabled) {
            MyLog.info((new StringBuilder("SMACK: RCV PKT (")).append(debugger.connection.hashCode()).append("): ").append(packet.toXML()).toString());
        }
    }
}

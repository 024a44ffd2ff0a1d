/*
 * Logs each lifecycle event of a channel connection with a SMACK prefix. Most lines are tagged
 * with the connection's hash code, so messages from separate connections can be told apart. It
 * reads debugger.connection on each event rather than keeping its own copy, so that field must be
 * set before any hash-tagged event arrives.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.common.utils.MyLog;

import org.jivesoftware.smack.ChannelConnectionListener;
import org.jivesoftware.smack.XMPPException;

class SmackConnectionLogger implements ChannelConnectionListener {
    final MiLiaoSmackDebugger debugger;

    SmackConnectionLogger(MiLiaoSmackDebugger debugger) {
        this.debugger = debugger;
    }

    public void reconnectionSuccessful() {
        MyLog.info((new StringBuilder("SMACK: Connection reconnected (")).append(debugger.connection.hashCode()).append(")").toString());
    }

    public void reconnectingIn(int i) {
        MyLog.info((new StringBuilder("SMACK: Connection (")).append(debugger.connection.hashCode()).append(") will reconnect in ").append(i).toString());
    }

    public void connectionClosed(int i, Exception exception) {
        // A close with an exception is logged as an error with its message. A normal close logs
        // the numeric reason code at info level.
        if (exception != null) {
            MyLog.error((new StringBuilder("SMACK: Connection closed due to an exception (")).append(debugger.connection.hashCode()).append(") error:").append(exception.getMessage()).toString(), exception);
        } else {
            MyLog.info((new StringBuilder("SMACK: Connection closed (")).append(debugger.connection.hashCode()).append(") reason=").append(i).toString());
        }
    }

    public void reconnectionFailed(Exception exception) {
        // The exception is logged through MyLog and also printed to standard error.
        MyLog.error((new StringBuilder("SMACK: Reconnection failed due to an exception (")).append(debugger.connection.hashCode()).append(") error:").append(exception.getMessage()).toString(), exception);
        exception.printStackTrace();
    }

    public void channelBindFailed(String s, XMPPException xmppexception) {
        // A bind failure logs only the channel id at info level; the exception itself is not
        // included.
        MyLog.info((new StringBuilder("SMACK: channel bind error!, id=")).append(s).toString());
    }

    public void userLoggedIn(String s) {
        MyLog.info("SMACK: user login successfully");
    }

    public void connectionStarted() {
        MyLog.info((new StringBuilder("SMACK: Connection started (")).append(debugger.connection.hashCode()).append(")").toString());
    }

    public void channelBindBegin(String s) {
        MyLog.info((new StringBuilder("SMACK: begin to bind channel, id=")).append(s).toString());
    }

    public void beginConnect() {
        MyLog.info("SMACK: begin connect to server");
    }

    public void channelBound(String s) {
        MyLog.info((new StringBuilder("SMACK: channel bind successfully, id=")).append(s).toString());
    }
}

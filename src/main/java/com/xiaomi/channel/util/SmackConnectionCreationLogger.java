/*
 * Host connection listener that only logs the outcome of each host connection attempt. Connecting
 * and connection-created events are ignored.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.common.utils.MyLog;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.HostConnectionListener;

class SmackConnectionCreationLogger implements HostConnectionListener {
    final MiLiaoSmackDebugger debugger;

    SmackConnectionCreationLogger(MiLiaoSmackDebugger debugger) {
        this.debugger = debugger;
    }

    public void connectingHost(String s) {
    }

    public void hostConnected(String s, Exception exception) {
        // A non-null exception means the attempt to that host failed, and it is logged as an error
        // with the host name. Otherwise success is logged at info level.
        if (exception != null) {
            MyLog.error((new StringBuilder("SMACK: Error to connect using host:")).append(s).toString(), exception);
        } else {
            MyLog.info((new StringBuilder("SMACK: Connected to host:")).append(s).toString());
        }
    }

    public void connectionCreated(Connection connection) {
    }
}

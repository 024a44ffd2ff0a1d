/*
 * Logs each raw string read from the connection at debug level, then reports its byte length plus
 * a fixed 132 to DebugLogUtils.recordTraffic.
 */
package com.xiaomi.channel.util;


import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import org.jivesoftware.smack.util.ReaderListener;

class SmackReceivedLogger implements ReaderListener {
    final MiLiaoSmackDebugger debugger;

    SmackReceivedLogger(MiLiaoSmackDebugger debugger) {
        this.debugger = debugger;
    }

    public void read(String  str) {
        MyLog.debug((new StringBuilder("SMACK: RCV  (")).append(debugger.connection.hashCode()).append("): ").append(str).toString());
        DebugLogUtils.recordTraffic(MiLiaoSmackDebugger.appContext, CommonUtils.getByteLength(str) + 132);
    }
}

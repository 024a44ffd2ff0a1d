/*
 * Logs each raw string written to the connection at debug level, then reports its byte length plus
 * a fixed 132 to DebugLogUtils.recordTraffic.
 */
package com.xiaomi.channel.util;


import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import org.jivesoftware.smack.util.WriterListener;

class SmackSentLogger implements WriterListener {
    final MiLiaoSmackDebugger debugger;

    SmackSentLogger(MiLiaoSmackDebugger debugger) {
        this.debugger = debugger;
    }

    public void write(String  str) {
        MyLog.debug((new StringBuilder("SMACK: SENT (")).append(debugger.connection.hashCode()).append("): ").append(str).toString());
        DebugLogUtils.recordTraffic(MiLiaoSmackDebugger.appContext, CommonUtils.getByteLength(str) + 132);
    }
}

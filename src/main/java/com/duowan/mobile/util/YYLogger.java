/*
 * A static wrapper over android.util.Log that filters every call by one process-wide level and
 * forwards error messages to an optional LogHandle. Each method returns what the Log call returns,
 * or 0 when the message is filtered out.
 */
package com.duowan.mobile.util;

import android.util.Log;

import com.duowan.mobile.xiaomi.videosdk.LogHandle;

import java.io.PrintWriter;
import java.io.StringWriter;

public class YYLogger {
	public static final String PROTO_TAG = "yy-proto";
	public static final String JITTER_TAG = "yy-jitter";
	public static final String PLAYER_TAG = "yy-player";
	public static final String MEMORY_TAG = "yy-memory";
	public static final String NETWORK_TAG = "yy-network";
	public static final String RESEND_TAG = "yy-resend";
	public static final String SEND_TAG = "yy-send";
	public static final String CONNECT_TAG = "yy-connect";
	public static final String BIZ_TAG = "yy-biz";
	public static final String VIDEO_ENCODER_TAG = "yy-videoencoder";
	public static final String VIDEO_DECODER_TAG = "yy-videodecoder";
	public static final String STAT_TAG = "yy-stat";
	public static final String CONTROL_TAG = "yy-control";
	public static final String P2P_TAG = "yy-p2p";
	public static final String VIDEO_TAG = "yy-video";
    public static final String FEC_TAG = "yy-fec";
	public static final String MEDIA_TAG = "yy-media";
    
	/**
	 * Messages below INFO are dropped unless setLogLevel lowers this.
	 */
	private static int logLevel = Log.INFO;
	/**
	 * Gets only error-level messages, as "tag:msg"; when it is null, forwarding is skipped.
	 */
	private static LogHandle logListener = null;
	
	/**
	 * Lowering logLevel alone is not enough: with default platform settings isLoggable is false
	 * below INFO, so a per-tag log property must also be set.
	 */
	public static int verbose(String tag, String msg) {
		// Both this level and the platform per-tag isLoggable check must allow it.
		if (logLevel <=Log.VERBOSE && Log.isLoggable(tag, Log.VERBOSE)) {
			return Log.v(tag, msg);
		}
		
		return 0;
	}
	
	public static int verbose(String tag, String msg, Throwable tr) {
		if (logLevel <=Log.VERBOSE && Log.isLoggable(tag, Log.VERBOSE)) {
			return Log.v(tag, msg, tr);
		}
		
		return 0;
	}
	
	public static void setLogLevel(int level) {
		// Levels outside VERBOSE to ASSERT are rejected and the current level is kept.
		if (level < Log.VERBOSE || level > Log.ASSERT) {
			// The rejection goes through error, so a listener that is set sees it too.
			YYLogger.error(VIDEO_TAG, "invalid log level->" + level);
		} else {
			logLevel = level;
		}
	}
	
	public static void setLogListener(LogHandle listener) {
		logListener = listener;
	}
	
	public static int info(String tag, String msg) {
		if (logLevel <=Log.INFO && Log.isLoggable(tag, Log.INFO)) {
			return Log.i(tag, msg);
		}
		
		return 0;
	}
	
	public static int info(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.INFO && Log.isLoggable(tag, Log.INFO)) {
			return Log.i(tag, msg, tr);
		}
		
		return 0;
	}

	public static int debug(String tag, String msg) {
		if (logLevel <=Log.DEBUG && Log.isLoggable(tag, Log.DEBUG)) {
			return Log.d(tag, msg);
		}
		
		return 0;
	}
	
	public static int debug(String tag, String msg, Throwable tr) {
		if (logLevel <=Log.DEBUG && Log.isLoggable(tag, Log.DEBUG)) {
			return Log.d(tag, msg, tr);
		}
		
		return 0;
	}

	public static int warn(String tag, String msg) {
		if (logLevel <=Log.WARN && Log.isLoggable(tag, Log.WARN)) {		
			return Log.w(tag, msg);
		}
		
		return 0;
	}

	public static int warn(String tag, String msg, Throwable tr) {
		if (logLevel <=Log.WARN && Log.isLoggable(tag, Log.WARN)) {		
			return Log.w(tag, msg, tr);
		}
		
		return 0;
	}

	public static int error(String tag, String msg) {
		// Unlike the other levels, errors skip isLoggable so they always reach the listener.
		if (logLevel <=Log.ERROR) {
			if (logListener != null) {
				logListener.onLog(tag + ":" +msg);
			}
			
			return Log.e(tag, msg);
		}
		
		return 0;
	}

	public static int error(String tag, String msg, Throwable tr) {
		if (logLevel <=Log.ERROR) {
			if (logListener != null) {
				// tr must not be null here while a listener is set, since its stack trace is
				// printed.
				StringWriter writer = new StringWriter();
				// The listener gets the stack trace as text in the same string, while logcat
				// receives the Throwable itself.
				tr.printStackTrace(new PrintWriter(writer));
				
				logListener.onLog(tag + ":" + msg + "\n" + writer.toString());
			}			
			return Log.e(tag, msg, tr);
		}
		return 0;
	}
}

/*
 * Sends LevelLogger calls to android.util.Log, choosing the Log method that matches each LogLevel
 * and returning the int that Log returns, the number of bytes written. Each of the three methods
 * handles debug, verbose, info, warning and error. A level outside those cases reaches the default
 * branch and throws IllegalArgumentException, and a null level makes the switch throw
 * NullPointerException.
 */
package com.xiaomi.common;

/***
 * 
 * Default Logger verb that use Android Log
 */
public class AndroidLogger implements LevelLogger {

	@Override
	public int logMessage(LogLevel level, String tag, String message) {
		switch(level) {
		case LOG_DEBUG:
			return android.util.Log.d(tag, message);
		case LOG_VERBOSE:
			return android.util.Log.v(tag, message);
		case LOG_INFO:
			return android.util.Log.i(tag, message);
		case LOG_WARNING:
			return android.util.Log.w(tag, message);
		case LOG_ERROR:
			return android.util.Log.e(tag, message);
		default:
			throw new IllegalArgumentException("level");
		}
	}

	/**
	 * Uses the same level-to-method mapping as logMessage, but passes the throwable along so Log
	 * adds its stack trace after the message.
	 */
	@Override
	public int logMessageWithThrowable(LogLevel logLevel, String tag,
			String message, Throwable throwable) {
		switch(logLevel) {
		case LOG_DEBUG:
			return android.util.Log.d(tag, message, throwable);
		case LOG_VERBOSE:
			return android.util.Log.v(tag, message, throwable);
		case LOG_INFO:
			return android.util.Log.i(tag, message, throwable);
		case LOG_WARNING:
			return android.util.Log.w(tag, message, throwable);
		case LOG_ERROR:
			return android.util.Log.e(tag, message, throwable);
		default:
			throw new IllegalArgumentException("level");
		}		
	}

	@Override
	public int logThrowable(LogLevel level, String tag, Throwable throwable) {
		// Debug and verbose log the throwable's toString, info and error log getMessage (toString
		// when there is no message), and
		// warning passes the throwable itself, so output differs by level.
		switch(level) {
		case LOG_DEBUG:
			return android.util.Log.d(tag, throwable.toString());
		case LOG_VERBOSE:
			return android.util.Log.v(tag, throwable.toString());
		case LOG_INFO:
			return android.util.Log.i(tag, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
		case LOG_WARNING:
			return android.util.Log.w(tag, throwable);
		case LOG_ERROR:
			return android.util.Log.e(tag, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
		default:
			throw new IllegalArgumentException("level");
		}		
	}
}

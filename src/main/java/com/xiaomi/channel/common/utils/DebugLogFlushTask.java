/*
 * Writes queued debug log records to a dated text file when the serialized task processor runs it
 * on its background thread. It first deletes old files from the log folder on external storage, or
 * creates that folder. It then points the logger's first appender at the log directory plus
 * today's day stamp plus ".txt". Finally it drains the shared queue into the logger and closes the
 * appender. Any exception ends the flush and is only logged.
 */
package com.xiaomi.channel.common.utils;

import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.google.code.microlog4android.appender.FileAppender;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

import java.io.File;
import java.util.Date;

final class DebugLogFlushTask extends SerializedAsyncTask {
    @Override
    public void process() {
        if (!MiLiaoDebugLog.logQueue.isEmpty())
            try {
                long now = System.currentTimeMillis();
                File logFolder = new File(Environment.getExternalStorageDirectory(), MiLiaoDebugLog.logDirectory);
                if (logFolder.isDirectory()) {
                    // delete log files older than two days.
                    File files[] = logFolder.listFiles(new OldLogFileFilter(this, now));
                    if (files != null) {
                        int i = 0;
                        for (int j = files.length; i < j; i++)
                            files[i].delete();

                    }
                } else {
                    logFolder.mkdirs();
                }
                String fileName = MiLiaoDebugLog.dayFormat.format(new Date(now));
                String logFile = (new StringBuilder()).append(MiLiaoDebugLog.logDirectory).append(fileName).append(".txt").toString();
                // The appender at index 0 must be a FileAppender, or the cast throws and the flush
                // stops here.
                FileAppender fileAppender = (FileAppender) MiLiaoDebugLog.logger.getAppender(0);
                fileAppender.setFileName(logFile);
                fileAppender.setAppend(true);
                fileAppender.open();
                while (!MiLiaoDebugLog.logQueue.isEmpty()) { 
                    // Each record is a message and throwable pair, and taking from the head keeps
                    // queue order.
                    Pair record = (Pair) MiLiaoDebugLog.logQueue.remove(0);
                    MiLiaoDebugLog.logger.debug(record.first, (Throwable) record.second);
                }
                fileAppender.close();
            } catch (Exception e) {
                Log.e("com.xiaomi.channel", null, e);
            }
    }
}

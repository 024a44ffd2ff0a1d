package com.google.code.microlog4android.appender;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Replaces microlog4android's FileAppender, as DebugLogFlushTask uses it: lines appended to a file
 * on external storage, between open() and close().
 */
public class FileAppender {
    private String fileName = "microlog.txt";
    private boolean append = false;
    private PrintWriter writer;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public synchronized void open() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        writer = new PrintWriter(new FileWriter(file, append));
    }

    public synchronized void doLog(String level, Object message, Throwable t) {
        if (writer == null) {
            return;
        }
        writer.println(System.currentTimeMillis() + " " + level + " " + message);
        if (t != null) {
            writer.println(Log.getStackTraceString(t));
        }
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}

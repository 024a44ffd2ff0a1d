/*
 * Runs the command held in MediaTypeCodes.logCommand and collects its standard output line by
 * line. It echoes the whole text to the Android log, then writes it to a file named from the start
 * time in a logs directory under external storage. Any IOException is only logged, so run never
 * passes it to the thread executing it.
 */
package com.duowan.mobile.xiaomi.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

final class LogFileWriter implements Runnable {

    @Override
    public void run() {
        try {

            // Taken before the command runs, so the file name reflects when collection started,
            // not when writing finished.
            Date date = new Date();
            Process p = Runtime.getRuntime().exec(MediaTypeCodes.logCommand);

            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line;
            StringBuilder logs = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                logs.append(line);
                // The platform line separator replaces whatever line endings readLine stripped.
                logs.append(System.getProperty("line.separator"));
            }

            reader.close();

            Log.i("yy", "all logs: " + logs.toString());

            String dirStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yy/logs";

            File dirFile = new File(dirStr);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            String fileStr = dirStr + File.separator + MediaTypeCodes.logFileNameFormat.format(date) + ".log";
            File logFile = new File(fileStr);

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Opened without append, so a file with the same formatted name is replaced, not
            // extended.
            FileOutputStream fos = new FileOutputStream(logFile);
            fos.write(logs.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("yy", "writeAllLogsToFile " + e.toString());
        }
    }
}

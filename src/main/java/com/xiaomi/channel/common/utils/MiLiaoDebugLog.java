/*
 * Writes debug log messages and uploads the collected log files. init must run first: it keeps the
 * application context, the log directory and package name, configures the microlog4android logger
 * and creates the task processor. Each log call either falls back to logcat when the sdcard is
 * missing or full, or adds a formatted entry to the shared logQueue and enqueues a
 * DebugLogFlushTask on the processor. uploadLogs zips the log directory, sends the zip with auth
 * parameters and returns the link from the server's reply.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.xiaomi.channel.common.LogConfigRes;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MiLiaoDebugLog {
    static Logger logger;
    private static Context context;
    private static String packageName;
    private static SerializedAsyncTaskProcessor processor;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss aaa");
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static String logDirectory;
    /**
     * Matches names of one or two digits followed by .txt, such as 7.txt or 12.txt but not
     * 123.txt.
     */
    public static final String LOG_FILE_PATTERN = "[0-9]{1,2}\\.txt";
    /**
     * A synchronized list, so concurrent log calls each add their entry without corrupting the
     * list.
     */
    static List<Pair<String, Throwable>> logQueue = Collections.synchronizedList(
            new ArrayList<Pair<String, Throwable>>());

    /**
     * Cancels the processor; init must have run, since before it processor is null.
     */
    public static void flush() {
        processor.cancel();
    }

    /**
     * Must run before flush and uploadLogs, which use the fields set here.
     */
    public static void init(Context context, String directory) {
        MiLiaoDebugLog.context = context.getApplicationContext();
        logDirectory = directory;
        PropertyConfigurator.getConfigurator(MiLiaoDebugLog.context).configure(LogConfigRes.logConfig);
        logger = LoggerFactory.getLogger();
        processor = new SerializedAsyncTaskProcessor(true);
        packageName = context.getPackageName();
    }

    public static void log(String msg) {
        log(msg, null);
    }

    public static void log(String msg, Throwable tr) {
        try {
            // without a usable sdcard the message only goes to logcat
            if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardFull()) {
                Log.v("com.xiaomi.channel", msg, tr);
                return;
            }
        } catch (Exception e) {
            MyLog.d("error to check sdcard:" + e);
            return;
        }
        // Before init the processor is null, so messages that pass the sdcard check are dropped.
        if (processor != null) {
            // Each entry is "package time message" paired with the throwable, and one flush task
            // is enqueued per message.
            logQueue.add(new Pair<String, Throwable>(String.format("%1$s %2$s %3$s",
                    packageName, timeFormat.format(new Date()), msg), tr));
            processor.enqueue(new DebugLogFlushTask());
        }
    }

    public static String uploadLogs() {
        if (CommonUtils.isSdCardUnavailable()) {
            return null;
        }
        try {
            // logDirectory is appended straight to the storage root, so it needs its own
            // separators: "/a/logs/" gives root + "/a/logs/log.zip".
            String logPath = Environment.getExternalStorageDirectory()
                    + logDirectory + "log.zip";
            // false overwrites any zip left from an earlier upload.
            FileOutputStream out = new FileOutputStream(logPath, false);
            ZipOutputStream zip = new ZipOutputStream(out);
            CommonUtils.zipDirectory(zip, new File(Environment.getExternalStorageDirectory(), logDirectory),
                    null, new LogFileFilter());
            // Closing the zip writes its central directory, so the CRC32 and length read below
            // cover the finished file.
            zip.close();

            // upload zip
            File toUpload = new File(logPath);
            // These parameters, with the auth ones, go into the URL query rather than the request
            // body.
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(context)
                    .getUserId()));
            postValues.add(new BasicNameValuePair("st", "2"));
            postValues.add(new BasicNameValuePair("to", "xmreport"));
            postValues.add(new BasicNameValuePair("mt", "application/zip"));
            postValues.add(new BasicNameValuePair("fn", "log.zip"));
            postValues.add(new BasicNameValuePair("crc32", String.valueOf(CommonUtils
                    .getFileCrc32(toUpload))));

            // Without auth parameters the upload is skipped and null returned.
            if (!HttpRequestHelper.addAuthParams(context, postValues)) {
                return null;
            }

            // mmsUploadUrl is a format string that the user id fills in.
            Uri.Builder builder = Uri.parse(String.format(NetworkEndpoints.mmsUploadUrl,
                            XiaoMiJID.getInstance(context).getUserId()))
                    .buildUpon();
            for (NameValuePair p : postValues) {
                builder.appendQueryParameter(p.getName(), p.getValue());
            }

            // Offset 0 and the full length send the whole zip as one part.
            String response = HttpRequestHelper.uploadFileWithFallback(context, builder.toString(),
                    toUpload, 0L, toUpload.length(), "uploadfile0", null);
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            JSONObject ret = new JSONObject(response);
            // The reply must carry "S" equal to "ok" in any case; otherwise null is returned and
            // the zip stays on disk.
            if (!ret.has("S") || !ret.getString("S").equalsIgnoreCase("ok")) {
                return null;
            }
            // The zip is deleted only after the server accepted it.
            toUpload.delete();
            return ret.getJSONObject("R").getString("link");
        } catch (IOException e) {
            MyLog.e(e);
        } catch (JSONException e) {
            MyLog.e(e);
        }

        return null;
    }
}

/*
 * Downloads one URL into a file on the calling thread, optionally resuming from the bytes already
 * on disk and optionally retrying across fallback hosts. run picks downloadWithFallback when the
 * host map is non-empty and downloadFile otherwise, stores the int[] {responseCode, result type,
 * bytes} in resultCodes and then hands the task to the manager's finishTask. downloadFile reports
 * each attempt's end through a TransferListener (onStart2 cancelled, onComplete failed, onMessage
 * with the path succeeded), fills stats and, when persistEnabled is set, saves progress through
 * the manager. fromCursor rebuilds a task from a stored row without listeners.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.common.NetworkUtils;
import com.xiaomi.common.TerminatingInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask implements Runnable {
    boolean append;
    boolean checkCancel;
    Context context;
    /**
     * Set by run to {responseCode, result type, bytes}, with result type 1 cancelled, 2 failed, 3
     * succeeded; null after a fallback run in which no host was chosen.
     */
    public int[] resultCodes;
    long startTime = -1;
    long endTime = -1;

    DownloadTaskManager manager;
    String urlStr;
    public NetworkCallback completionListener;
    TransferListener progressListener;
    public String taskKey;
    public File outputFile;
    public boolean finished = false;
    boolean started = false;
    boolean keepInManager = false;
    public DownloadStats stats = new DownloadStats();

    Map<String, Integer> fallbackHosts;

    public DownloadTask(DownloadTaskManager manager, Context context, String key, String urlStr,
                        File outputFile, TransferListener progressListener, boolean checkCancel,
                        boolean append, boolean isKeepInManager, Map<String, Integer> fallbackHosts,
                        NetworkCallback completionListener) {
        this.manager = manager;
        this.context = context;
        this.taskKey = key;
        this.urlStr = urlStr;
        this.outputFile = outputFile;
        // The caller's listener sits in a broadcaster under the default key, so others can be
        // added under other keys; a null listener is stored but skipped on dispatch.
        this.progressListener = new ListenerBroadcaster();
        ((ListenerBroadcaster) this.progressListener).addListener(ListenerBroadcaster.defaultProgressKey, progressListener);
        this.checkCancel = checkCancel;
        this.keepInManager = isKeepInManager;
        this.append = append;
        this.fallbackHosts = fallbackHosts;
        this.completionListener = completionListener;
    }

    private int[] downloadFile(TransferListener l) {
        // return value
        // [0]responseCode,[1]task result type;[2]download used size
        // task result type: 1 cancelled, 2 failed, 3 succeeded
        int responseCode = 0;
        int taskResult;
        boolean interupted = false;
        boolean finished = false;
        long usedLength = 0;

        // Both early exits report failure with response code 0, result 2 and zero bytes, without
        // opening a connection.
        if (CommonUtils.isSdcardDownloadDisabled()) {
            if (l != null) {
                l.onComplete();
            }
            taskResult = 2;
            return new int[]{responseCode, taskResult, (int) usedLength};
        }
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (l != null) {
                l.onComplete();
            }
            taskResult = 2;
            usedLength = 0;
            return new int[]{responseCode, taskResult, (int) usedLength};
        }

        long start = System.currentTimeMillis();

        URL url;
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream fos = null;

        String domainForReport = null;

        try {
            url = new URL(urlStr);
            domainForReport = url.getHost();

            HttpURLConnection.setFollowRedirects(true);

            // Through a proxy the request goes to the rewritten URL, and the real host travels in
            // the X-Online-Host header.
            if (NetworkUtils.useProxy(context)) {
                URL currentUrl = url;
                String urlStr = NetworkUtils.getProxyUrl(currentUrl);
                URL proxyUrl = new URL(urlStr);
                connection = (HttpURLConnection) proxyUrl.openConnection();
                connection.setRequestProperty("X-Online-Host", currentUrl.getHost());
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // User-Agent
            connection.setRequestProperty("User-Agent", HttpRequestHelper.getUserAgent(this.context));
            connection.setRequestProperty("Connection", "Keep-Alive");
            // With append on and 5000 bytes already in the file, the request carries Range:
            // bytes=5000-; otherwise counting restarts at 0.
            usedLength = outputFile.length();

            if (append && usedLength != 0) {
                connection.setRequestProperty("Range", String.format("bytes=%d-", usedLength));
                MyLog.v("Range:"+String.format("bytes=%d-", usedLength));
            } else {
                usedLength = 0;
            }

            HttpRequestHelper.setTimeouts(connection);
            connection.connect();
            responseCode = connection.getResponseCode();

            MyLog.v("the response code is "
                    + connection.getResponseCode() + ", connected in "
                    + (System.currentTimeMillis() - start));

            // HttpURLConnection gives -1 when the reply is not valid HTTP. This counts as failure
            // while the manager still runs the key and as cancel otherwise; returning here still
            // runs the finally block but skips the end-of-method callbacks.
            if (responseCode == -1) {
                if (l != null) {
                    if (manager.isRunning(taskKey)) {
                        l.onComplete();
                    } else {
                        l.onStart2();
                    }
                }
                return new int[]{responseCode, 2, 0};
            }

            // The server ignored the Range request, so the partial file is deleted and the body is
            // written from the start; with append now false the stream below also opens the file
            // for overwrite.
            if (append && usedLength > 0 && responseCode != 206) {
                MyLog.e("expected response code is 206 while actual code is " + responseCode
                        + " give up append");

                append = false;
                usedLength = 0;

                if (outputFile.exists() && outputFile.isFile()) {
                    outputFile.delete();
                }
            }

            int totalLength;
            // The total covers the whole file: 5000 resumed bytes plus a Content-Length of 3000
            // gives 8000. An unknown length (-1) without resume leaves totalLength at -1.
            if (append) {
                totalLength = connection.getContentLength() + (int) usedLength;
            } else {
                totalLength = connection.getContentLength();
            }

            if (stats != null) {
                stats.responseCode = responseCode;
                stats.totalLength = totalLength;
                stats.downloadedLength = usedLength;
            }

            // The stored row gets the response code and lengths once before the body is read, then
            // only the used length after each chunk.
            if (manager.persistEnabled) {
                manager.updateTask(context, this);
            }

            in = new TerminatingInputStream(connection.getInputStream());
            // 10240-byte read buffer.
            byte[] buffer = new byte[0x2800];
            fos = new FileOutputStream(outputFile, append);
            int count;

            while ((count = in.read(buffer)) != -1) {
                // Cancellation is checked after each read and before the write, so the chunk just
                // read is dropped rather than written.
                if (checkCancel && !this.manager.isRunning(taskKey)) {
                    interupted = true;
                    break;
                }

                fos.write(buffer, 0, count);
                usedLength += count;
                if (stats != null) {
                    stats.downloadedLength = usedLength;
                }

                if (l != null) {
                    l.onProgress(usedLength, totalLength);
                }
                if (manager.persistEnabled) {
                    manager.updateUsedLength(context, this);
                }
            }

            MyLog.v("count:" + count);
            // if not cancelled, download task is successful
            if (!interupted) {
                NetStatsReporter.recordStat(
                        0,
                        domainForReport,
                        usedLength,
                        (System.currentTimeMillis() - start),
                        true, -1);
                finished = true;
            }
        } catch (IOException e) {
            // An I/O error counts as cancel when the manager no longer runs the key and as failure
            // otherwise; the failure stat records zero bytes with the classified error.
            if (checkCancel && !this.manager.isRunning(taskKey)) {
                interupted = true;
            }
            MyLog.e("error to call url:" + urlStr + " error:"+e.getMessage(), e);
            int classification = HttpRequestHelper.classifyNetworkError(e);
            NetStatsReporter.recordStat(
                    0,
                    domainForReport,
                    0,
                    (System.currentTimeMillis() - start),
                    false,
                    classification);
        } finally {
            // Runs on every exit from the try, including the early return for code -1, whenever a
            // global callback is set.
            if (HttpRequestHelper.callback != null) {
                HttpRequestHelper.callback.clearTransfersBefore(this.context, HttpRequestHelper.signSeedLong(urlStr.length(), usedLength));
            }

            long xx = System.currentTimeMillis() - start;
            MyLog.v("http downloadFile to " + urlStr + " cost " + xx + "ms, total size = "
                    + outputFile.length());

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    MyLog.e(ignore);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                    // A failed close clears finished, so data that may not have reached the file
                    // is reported as failure, not success.
                    finished = false;
                    MyLog.e(ignore);
                }
            }
        }

        // The completion callback fires only for a full download whose file closed cleanly, before
        // the listener hears of it.
        if (finished && completionListener != null) {
            completionListener.onComplete(outputFile.getAbsolutePath());
        }

        // Interrupted gives onStart2; an unfinished download gives onComplete if the manager still
        // runs the key, or onStart2 if the key was removed meanwhile; success gives onMessage with
        // the absolute path.
        if (l != null) {
            if (interupted) {
                l.onStart2();
            } else {
                if (!finished) {
                    if (manager.isRunning(taskKey)) {
                        l.onComplete();
                    } else {
                        l.onStart2();
                    }

                } else {
                    l.onMessage(outputFile.getAbsolutePath());
                }
            }
        }

        // Cancel takes precedence, then success, else failure.
        taskResult = interupted ? 1 : (finished ? 3 : 2);
        return new int[]{responseCode, taskResult, (int) usedLength};
    }

    public void clearListeners() {
        progressListener = null;
        completionListener = null;
    }

    public int[] downloadWithFallback(Map<String, Integer> retryHosts) {
        int[] rs = null;
        // Each attempt gets a ProgressForwarder, so during attempts only progress reaches
        // progressListener; the single terminal callback is sent below from the last attempt's
        // result type.
        TransferListener hostListener = new ProgressForwarder(this);
        int resultType;
        if (retryHosts != null) {
            ArrayList<String> failedHosts = new ArrayList<String>();
            String randomHost = HostManager.selectLeastLoadedHost(retryHosts, failedHosts);
            resultType = 2;
            // Only a failure moves on to another host; a cancel or success stops. urlStr itself is
            // rewritten, so later attempts start from the last host tried. If no host is selected
            // at all, no download runs, rs stays null and the outcome is still reported as
            // failure.
            while (!TextUtils.isEmpty(randomHost)) {
                urlStr = HttpRequestHelper.replaceHost(urlStr, randomHost);
                rs = downloadFile(hostListener);
                resultType = rs[1];
                // a failed download moves on to the next host
                if (2 == resultType) {
                    failedHosts.add(randomHost);
                    randomHost = HostManager.selectLeastLoadedHost(retryHosts, failedHosts);
                } else {
                    break;
                }
            }
            // Every host that failed is passed to penalizeHosts, whatever the final outcome.
            HostManager.penalizeHosts(retryHosts, failedHosts);
        } else {
            rs = downloadFile(hostListener);
            resultType = rs[1];
        }

        if (progressListener != null) {
            switch (resultType) {
                case 1:
                    progressListener.onStart2();
                    break;
                case 2:
                    if (manager.isRunning(taskKey)) {
                        progressListener.onComplete();
                    } else {
                        progressListener.onStart2();
                    }
                    break;
                case 3:
                    progressListener.onMessage(outputFile.getAbsolutePath());
                    break;
                default:
                    break;
            }
        }

        return rs;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        started = true;
        // A null or empty host map means one direct attempt that reports straight to
        // progressListener.
        if (fallbackHosts != null && fallbackHosts.size() > 0) {
            resultCodes = downloadWithFallback(fallbackHosts);
        } else {
            resultCodes = downloadFile(progressListener);
        }

        endTime = System.currentTimeMillis();
        // finishTask sees resultCodes and endTime already set.
        this.manager.finishTask(this);
    }



    /**
     * Rebuilds a task from the current cursor row. The numeric text columns go through parseLong
     * and parseInt, so a null or non-numeric value throws NumberFormatException. Listeners are not
     * stored and come back null, and started and finished keep their defaults.
     */
    public static DownloadTask fromCursor(DownloadTaskManager manager, Context context, Cursor cursor) {
        if (cursor == null)
            return null;

        String taskKey = cursor.getString(cursor.getColumnIndex(DownloadDbHelper.taskKeyColumn));
        String urlStr = cursor.getString(cursor.getColumnIndex(DownloadDbHelper.urlStrColumn));
        String outputFilePath = cursor.getString(cursor.getColumnIndex(DownloadDbHelper.outputFilePathColumn));
        File outputFile = new File(outputFilePath);
        boolean checkCancel = cursor.getInt(cursor.getColumnIndex(DownloadDbHelper.checkCancelColumn)) != 0;
        boolean append = cursor.getInt(cursor.getColumnIndex(DownloadDbHelper.appendColumn)) != 0;
        boolean keepInManager = cursor.getInt(cursor.getColumnIndex(DownloadDbHelper.keepInManagerColumn)) != 0;

        long startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.startTimeColumn)));
        long endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.endTimeColumn)));
        long totalLength = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.totalLengthColumn)));
        long usedLength = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.usedLengthColumn)));
        int responseCode = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.responseCodeColumn)));

        String resultStr = cursor.getString(cursor.getColumnIndex(DownloadDbHelper.resultColumn));
        int[] rs = null;
        if (resultStr != null) {
            // For example, "200,3,8000" becomes {200, 3, 8000}.
            String[] rsStrArray = resultStr.split(",");
            rs = new int[rsStrArray.length];
            for (int i = 0; i < rsStrArray.length; i++) {
                rs[i] = Integer.parseInt(rsStrArray[i]);
            }
        }

        Map<String, Integer> fallbackHosts = null;
        String fallbackStr = cursor.getString(cursor.getColumnIndex(DownloadDbHelper.fallbackHostsColumn));
        if (!TextUtils.isEmpty(fallbackStr)) {
            // Pairs are host#number joined by commas: "h1#3,h2#1" gives {h1=3, h2=1}; an entry
            // without # throws ArrayIndexOutOfBoundsException.
            String[] fallbackStrArray = fallbackStr.split(",");
            fallbackHosts = new HashMap<String, Integer>(fallbackStrArray.length);
            for (String fallbackOneStr : fallbackStrArray) {
                String[] arr = fallbackOneStr.split("#");
                fallbackHosts.put(arr[0], Integer.parseInt(arr[1]));
            }
        }


        DownloadTask task = new DownloadTask(
                manager,
                context,
                taskKey,
                urlStr,
                outputFile,
                null,
                checkCancel,
                append,
                keepInManager,
                fallbackHosts,
                null);
        task.stats.downloadedLength = usedLength;
        task.stats.totalLength = totalLength;
        task.stats.responseCode = responseCode;
        task.startTime = startTime;
        task.endTime = endTime;
        task.resultCodes = rs;
        return task;
    }

}

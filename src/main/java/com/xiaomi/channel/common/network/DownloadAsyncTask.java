/*
 * Runs one download per key on an AsyncTask and passes its outcome to listeners registered under
 * string keys. execute either starts a new task or, while the key is registered, only attaches the
 * listener to the running task, so repeated requests for one key share a single download. The
 * constructor puts the task in a static map under both its key and its output path, and
 * finishDownload removes both entries before notifying. In the background step a TaskCallback
 * writes state, which finishDownload maps to onComplete for failure, onStart2 for cancel and
 * onMessage with the path for success.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Boolean> {
    /**
     * One task appears here twice, under its key and under its outputPath, so isRunning is also
     * true for a string equal to a running task's output path.
     */
    private static final HashMap<String, DownloadAsyncTask<?, ?>> tasks = new HashMap<String, DownloadAsyncTask<?, ?>>();

    final ListenerBroadcaster listeners = new ListenerBroadcaster();
    private final Context context;
    private final String key;
    private final String outputPath;
    private final FallbackMode retryPolicy;
    // 1 cancelled, 2 failed, 3 succeeded
    int state;

    private DownloadAsyncTask(Context context, String key, String outputPath, FallbackMode fileStorage, String listenerKey, TransferListener listener) {
        this.context = context;
        this.key = key;
        this.outputPath = outputPath;
        this.retryPolicy = fileStorage;

        if (!TextUtils.isEmpty(listenerKey)) {
            this.listeners.addListener(listenerKey, listener);
        }

        tasks.put(this.key, this);
        tasks.put(this.outputPath, this);
    }

    /**
     * While a task for key is registered, the call only attaches the listener (an empty
     * listenerKey attaches nothing), and the new outputPath, retryPolicy and params are ignored.
     */
    public static <Params, Progress> void execute(Context context, String key, String outputPath, FallbackMode retryPolicy, String listenerKey, TransferListener listener, Params... params) {
        if (isRunning(key)) {
            if (!TextUtils.isEmpty(listenerKey)) {
                getTask(key).listeners.addListener(listenerKey, listener);
            }
            return;
        }

        DownloadAsyncTask<Params, Progress> task = new DownloadAsyncTask<Params, Progress>(
                context,
                key,
                outputPath,
                retryPolicy,
                listenerKey,
                listener);
        AsyncTaskUtils.executeTask(task, params);
    }

    public static <Params, Progress> void execute(Context context, String key, String outputPath, FallbackMode retryPolicy, Params... params) {
        execute(context, key, outputPath, retryPolicy, null, null, params);
    }

    public static boolean isRunning(String key) {
        return tasks.containsKey(key);
    }

    public static DownloadAsyncTask<?, ?> getTask(String key) {
        return tasks.get(key);
    }

    /**
     * The TaskCallback handed to the helper sets state as the download reports its end; the result
     * is true only when state is 3 (succeeded) once the call returns.
     */
    protected Boolean downloadInBackground(Params... params) {
        File outputFile = new File(outputPath);
        TaskCallback l = new TaskCallback(this, outputFile);
        HttpRequestHelper.downloadFileWithStrategy(context, key, key, outputFile, l, true, false, retryPolicy);
        return state == 3;
    }

    protected void finishDownload(Boolean result) {
        super.onPostExecute(result);
        // Both registry entries go before the listeners run, so a listener may start a fresh
        // download for the same key.
        tasks.remove(outputPath);
        tasks.remove(key);

        if (state == 2) {
            this.listeners.onComplete();
        } else if (state == 1) {
            this.listeners.onStart2();
        } else if (state == 3) {
            this.listeners.onMessage(outputPath);
        }
    }

    public void removeListener(String listenerKey) {
        if (!TextUtils.isEmpty(listenerKey)) {
            this.listeners.removeListener(listenerKey);
        }
    }

    public void addListener(String listenerKey, TransferListener listener) {
        if (!TextUtils.isEmpty(listenerKey)) {
            this.listeners.addListener(listenerKey, listener);
        }
    }



    @Override
    protected Boolean doInBackground(Params... paramsArrays) {
        return downloadInBackground(paramsArrays);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        finishDownload(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

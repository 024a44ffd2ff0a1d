package com.xiaomi.channel.common.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class AsyncTaskUtils
{
    public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> task, Params... params)
    {
        // From API 11 a plain execute() runs tasks one at a time, so the thread pool executor is
        // named to keep tasks parallel.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else
            task.execute(params);
    }

    public static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params)
    {
        executeTask(task, params);
    }
}

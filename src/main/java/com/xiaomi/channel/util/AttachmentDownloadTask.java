/*
 * Drives an AutoDownloadTask's steps from inside this AsyncTask: its pre-step in the constructor,
 * process on the worker thread, and its post-step on the UI thread. An optional IPreAndPostExecute
 * listener is notified after each pre-step and post-step. Parameters passed to execute are
 * ignored.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.data.Attachment;

public class AttachmentDownloadTask extends AsyncTask<String, Integer, Void> {
    private AutoDownloadTask mDownloadTask;
    private IPreAndPostExecute mListener;

    /**
     * This overload passes null for both the transfer listener and the pre/post listener; the next
     * one passes null for the pre/post listener only.
     */
    public AttachmentDownloadTask(Context context, int type, Attachment attachment) {
        this(context, type, attachment, null, null);
    }

    public AttachmentDownloadTask(Context context, int type, Attachment attachment, TransferListener transferListener) {
        this(context, type, attachment, transferListener, null);
    }
    
    public AttachmentDownloadTask(Context context, int type, Attachment attachment,
            TransferListener transferListener, IPreAndPostExecute listener) {
        mDownloadTask = new AutoDownloadTask(context, type, attachment, transferListener);
        // Both onPreExecute calls run on the constructing thread, before execute is called.
        mDownloadTask.onPreExecute();
        mListener = listener;
        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    protected Void downloadInBackground(String... params) {
        // This runs on the worker thread and returns nothing, so the UI step always receives null.
        mDownloadTask.process();
        return null;
    }

    protected void finishDownload(Void aVoid) {
        // The task finishes before the listener is told the download finished.
        mDownloadTask.onPostExecute();
        if (mListener != null) {
            mListener.onPostExecute();
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(String... paths) {
        return downloadInBackground(paths);
    }

    @Override
    protected void onPostExecute(Void p) {
        finishDownload(p);
    }

    /**
     * Notified when the wrapped download starts and ends. onPreExecute runs on the constructing
     * thread and onPostExecute on the UI thread.
     */
    public interface IPreAndPostExecute {
        void onPreExecute();

        void onPostExecute();
    }
}

/*
 * Downloads from a path into an output stream on an AsyncTask worker thread, then reports the
 * Boolean outcome to a ResultCallback on the main thread.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;

class StreamWriteTask extends AsyncTask<Void, Void, Boolean>
{
  private String path;
  private ResultCallback callback;
  private Context context;
  private boolean append;
  private OutputStream output;

  public StreamWriteTask(String path, OutputStream output, ResultCallback callback)
  {
    // Overwrites rather than appends, and passes no context.
    this(path, output, callback, false, null);
  }

  public StreamWriteTask(String path, OutputStream output, ResultCallback callback, boolean append, Context context)
  {
    this.path = path;
    this.output = output;
    this.callback = callback;
    this.append = append;
    this.context = context;
  }

  protected void notifyResult(Boolean result)
  {
    this.callback.onResult(result.booleanValue());
  }

  protected Boolean writeFile(Void[] params)
  {
    // The append flag and the context go straight to downloadToStream, whose Boolean becomes the
    // task's result.
    return com.xiaomi.common.NetworkUtils.downloadToStream(this.path, this.output, this.append, this.context);
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    return writeFile(params);
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    notifyResult(result);
  }
}

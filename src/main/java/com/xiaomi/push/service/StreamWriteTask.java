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

  public StreamWriteTask(String paramString, OutputStream paramOutputStream, ResultCallback paramResultCallback)
  {
    this(paramString, paramOutputStream, paramResultCallback, false, null);
  }

  public StreamWriteTask(String paramString, OutputStream paramOutputStream, ResultCallback paramResultCallback, boolean paramBoolean, Context paramContext)
  {
    this.path = paramString;
    this.output = paramOutputStream;
    this.callback = paramResultCallback;
    this.append = paramBoolean;
    this.context = paramContext;
  }

  protected void notifyResult(Boolean paramBoolean)
  {
    this.callback.onResult(paramBoolean.booleanValue());
  }

  protected Boolean writeFile(Void[] paramArrayOfVoid)
  {
    return com.xiaomi.common.NetworkUtils.downloadToStream(this.path, this.output, this.append, this.context);
  }

  @Override
  protected Boolean doInBackground(Void... paramArrayOfVoid)
  {
    return writeFile(paramArrayOfVoid);
  }

  @Override
  protected void onPostExecute(Boolean paramBoolean)
  {
    notifyResult(paramBoolean);
  }
}

/*
 * Passes an UpdatingTask's result to an optional UpdateListener. onPostExecute routes the
 * background result through onResultReceived, which runs the parent handling first. Then, if a
 * listener was given, it reports the flag to that listener. The Boolean is unboxed into the
 * listener's boolean varargs.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;

import com.xiaomi.channel.common.utils.UpdatingTask;

public class NameCardUpdateTask extends UpdatingTask {
  UpdateListener listener;

  public NameCardUpdateTask(Context context, UpdateListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected void onResultReceived(Boolean succeeded) {
    super.onResultReceived(succeeded);
    if (this.listener != null) {
      this.listener.onResult(succeeded);
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onResultReceived(result);
  }
}

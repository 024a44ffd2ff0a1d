/*
 * Fetches a background image from the first execute argument to the path in the second. If that
 * fails, it copies the bundled default for type 1 or 2 to that type's fixed path; other types get
 * no fallback.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.RawIds;

final class CopyBkgImageTask
  extends AsyncTask<String, Void, Boolean>
{
  final Context context;
  final int type;
  
  CopyBkgImageTask(Context paramContext, int paramInt)
  {
    this.context = paramContext;
    this.type = paramInt;
  }
  
  protected Boolean copyBkgImage(String... paramVarArgs)
  {
    // At least two arguments are needed, since fewer throw ArrayIndexOutOfBoundsException. The
    // returned Boolean is the fetch result, so it is false even when a default was copied.
    boolean bool = BackgroundSelectActivity.uploadBackground(this.context, paramVarArgs[0], paramVarArgs[1]);
    // On failure, fall back to the bundled default image for this type
    if (!bool)
    {
      if (this.type == 1) {
        BackgroundSelectActivity.copyRawResource(RawIds.defaultWwBackground, BackgroundSelectActivity.DEFAULT_WW_PATH, this.context);
      } else if (this.type == 2) {
        BackgroundSelectActivity.copyRawResource(RawIds.defaultWhBackground, BackgroundSelectActivity.DEFAULT_WH_PATH, this.context);
      }
    }
    return Boolean.valueOf(bool);
  }
  
  @Override
  protected Boolean doInBackground(String... paramVarArgs)
  {
    return copyBkgImage(paramVarArgs);
  }
}

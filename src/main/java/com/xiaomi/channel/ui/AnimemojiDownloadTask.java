/*
 * Fetches an animated emoji by key in two stages. If the key is already cached, doInBackground
 * calls downloadByKey directly and returns null. Otherwise it searches for the pack and returns
 * it, or null after an IO or smiley error. On the main thread, onPostExecute downloads a found
 * pack or shows a failure toast, and does nothing for a cached key.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.smiley.SmileyRequests;
import com.xiaomi.channel.common.smiley.model.SmileyException;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class AnimemojiDownloadTask extends AsyncTask<String, Void, SmileyPack> {
  /**
   * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write visible
   * to the main thread.
   */
  private boolean cached;
  private Context context;
  private TransferListener callback;
  
  public AnimemojiDownloadTask(Context context, TransferListener callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  protected SmileyPack doInBackground(String... params) {
    SmileyPack smileyPack = null;
    String key = params[0];
    cached = AnimemojiManager.isCached(context, key);
    if (cached) {
      AnimemojiManager.downloadByKey(context, key, callback);
    } else {
      try {
        smileyPack = SmileyRequests.searchFace(context, key);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (SmileyException e) {
        e.printStackTrace();
      }
    }
    return smileyPack;
  }
  
  @Override
  protected void onPostExecute(SmileyPack smileyPack) {
    super.onPostExecute(smileyPack);
    if (!cached) {
      if (smileyPack == null) {
        Toast.makeText(context, R.string.smiley_animemoji_download_failed, Toast.LENGTH_SHORT).show();
      } else {
        AnimemojiManager.downloadAnimemoji(context, smileyPack, callback);
      }
    }
  }
}

/*
 * Background task that renders a given View into a bitmap, saves it as a JPEG on external storage,
 * uploads it, and publishes the returned link with shareText to Sina Weibo. doInBackground runs
 * prepareAndShare off the UI thread, and any failing step stores a localized message in
 * errorMessage and returns false. onPostExecute then shows a success or error toast unless the
 * activity is finishing.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCardWeiboTask extends AsyncTask<Void, Void, Boolean> {

  protected View shareCard = null;
  protected Activity activity = null;
  protected String errorMessage = "";
  protected String shareText = "";

  /**
   * A null card or activity throws IllegalArgumentException; shareText is stored as given and sent
   * as the post text.
   */
  public ShareCardWeiboTask(Activity activity, View card, String shareText) {
    if(card == null || activity == null) {
      throw new IllegalArgumentException();
    }

    this.shareText = shareText;
    this.activity = activity;
    this.shareCard = card;
  }

  /**
   * The card is drawn at its current size, so it must already be laid out, since
   * Bitmap.createBitmap rejects a zero width or height.
   */
  protected Boolean prepareAndShare(Void... params) { // Prepare image file
    Bitmap shareBm = Bitmap.createBitmap(shareCard.getWidth(), shareCard.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(shareBm);
    shareCard.draw(canvas);

    //draw to bitmap and save to a file then
    if(!CommonUtils.isSdCardAvailable()) {
      errorMessage = activity.getString(R.string.sdcard_unavailable);
      return false;
    }

    File savePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    String outFile = CommonUtils.buildFilePath(savePath, "my_award_card");
    // Written as JPEG at quality 100; any saveBitmap failure is reported with the sdcard_is_full
    // message.
    if(!CommonUtils.saveBitmap(shareBm, outFile, Bitmap.CompressFormat.JPEG, 100)) {
      errorMessage = activity.getString(R.string.sdcard_is_full);
      return false;
    }

    File uploadFile = new File(outFile);
    FileUploader uploader = new FileUploader(activity, "200");
    String userId = XiaoMiJID.getInstance(activity).getUserId();
    // The user id is formatted into both upload URLs, and ShareCardFileCallback deletes the saved
    // file when the upload starts and when it completes.
    if(!uploader.uploadPreferInstant(String.format(NetworkEndpoints.mmsUploadUrl, userId),
        String.format(NetworkEndpoints.mmsUploadMoreUrl, userId), uploadFile, "image/jpg",
        null, new ShareCardFileCallback(this, uploadFile), true)) {
      errorMessage = activity.getString(R.string.share_sina_fail);
      return false;
    }

    // Share the uploaded image to weibo
    String shareLink = uploader.getLink();
    if(TextUtils.isEmpty(shareLink)) {
      errorMessage = activity.getString(R.string.share_sina_fail);
      return false;
    }

    if(!shareToWeibo(XiaoMiJID.getInstance(activity).getUserId(), "SINA_WEIBO",
        shareLink)) {
      errorMessage = activity.getString(R.string.share_sina_fail);
      return false;
    }

    return true;
  }

  /**
   * Called on the UI thread; prepareAndShare only returns true or false, so the unboxing here
   * never sees null.
   */
  protected void showResult(Boolean result) {
    if(activity.isFinishing()) { // if activity is finishing, show nothing.
      return;
    }

    if(result) {
      Toast.makeText(activity, R.string.share_sina_success, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

  }

  // share to weibo feed
  protected boolean shareToWeibo(String uuid, String sns_type, String imgLink) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("sns_type", sns_type));
    params.add(new BasicNameValuePair("text", shareText));
    params.add(new BasicNameValuePair("image", imgLink));

    String endpoint = String.format(NetworkEndpoints.snsPublishUrl, uuid);
    try {
      String responseData = HttpRequestHelper.postWithApiHosts(activity, endpoint, params);
      if(TextUtils.isEmpty(responseData)) {
        throw new IOException("response is null when calling shareToWeibo.");
      }
      JSONObject json = new JSONObject(responseData);
      if(!"OK".equalsIgnoreCase(json.getString("S"))) {
        throw new IOException("Publish is faild calling shareToWeibo.");
      }
      return true;
    } catch(IOException e) {
      MyLog.error(e);
    } catch(JSONException e) {
      MyLog.error(e);
    }

    return false;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return prepareAndShare(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    showResult(result);
  }
}

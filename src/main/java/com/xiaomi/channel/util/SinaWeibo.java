/*
 * Posts text to Sina Weibo through the weibo endpoint for the current user and maps the reply to a
 * SHARE_* code. share first fits the text to the length limits for its media type. It then sends
 * uuid, mime, content and type=sina and reads the JSON status from the reply.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo {

  private final Context context;

  public SinaWeibo(Context context) {
    this.context = context;
  }

  public static final int MAX_LENGTH = 140;

  /**
   * 140 - 25 = 115, the prefix limit used when a braced part is kept.
   */
  public static final int MAX_LENGTH_WITH_URL = MAX_LENGTH - 25;

  public static final int SHARE_OK = 0;

  public static final int SHARE_TRUNCATED = 1;

  public static final int SHARE_FAILED = 2;

  public static final int SHARE_ERROR = 3;

  public static final int SHARE_RATE_LIMITED = 4;

  /**
   * 分享新浪微博
   * @return 0: ok; 1: share ok, cut; 2: share failed; 3: unknown error; 4: error code 1001
   */
  public int share(int mediaType, String text) {
    boolean isTruncated = false;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    String uuid = XiaoMiAccount.getInstance(this.context).getUserId();
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("mime", AttachmentUtils.getTypeName(mediaType)));
    // For brace-tail types everything from the first "}" is kept; with "}" at index 150 the result
    // is the first 116 characters followed by the text from index 150.
    if (MediaTypeChecker.isBraceTail(mediaType)) {
      int idx = text.indexOf("}");
      if (idx < -1) {
        return SHARE_ERROR;
      }
      if (idx - 1 > MAX_LENGTH_WITH_URL) {
        isTruncated = true;
        text = text.substring(0, 1 + MAX_LENGTH_WITH_URL) + text.substring(idx);
      }
    } else if (MediaTypeChecker.isBraceHead(mediaType)) {
      // For brace-head types the part from the last "{" is kept; with "{" at index 200 the result
      // is the first 115 characters followed by the text from index 200.
      int idx = text.lastIndexOf("{");
      if (idx < -1) {
        return SHARE_ERROR;
      }
      if (idx > MAX_LENGTH_WITH_URL) {
        isTruncated = true;
        text = text.substring(0, MAX_LENGTH_WITH_URL) + text.substring(idx);
      }
    } else {
      // Other types are cut to the first 140 characters.
      if (text.length() > MAX_LENGTH) {
        text = text.substring(0, MAX_LENGTH);
        isTruncated = true;
      }
    }
    params.add(new BasicNameValuePair("content", text));
    params.add(new BasicNameValuePair("type", "sina"));
    String url = String.format(NetworkEndpoints.weiboUrl, XiaoMiAccount.getInstance(this.context).getUserId());

    try {
      String resp = HttpRequestHelper.postWithApiHosts(context, url, params);
      if (!TextUtils.isEmpty(resp)) {
        JSONObject json = new JSONObject(resp);
        // Status "OK" returns SHARE_TRUNCATED if the text was cut, otherwise SHARE_OK.
        String status = json.getString("S");
        if ("OK".equalsIgnoreCase(status)) {
          return isTruncated ? SHARE_TRUNCATED : SHARE_OK;
        } else if ("Err".equalsIgnoreCase(status)) {
          // For "Err", reason "1001" gives SHARE_RATE_LIMITED. Otherwise the owner's "SINA_WEIBO"
          // external-id binding chooses SHARE_ERROR when bound and SHARE_FAILED when not.
          status = json.getString("R");
          if ("1001".equals(status)) {
            return SHARE_RATE_LIMITED;
          }else if(WifiMessage$Buddy.getOwnerDetailFromContext(this.context).entry.getExternalIdSettings().hasBinding("SINA_WEIBO")){
            return SHARE_ERROR;
          }
          return SHARE_FAILED;
        }
      }
    } catch (IOException ex) {
      MyLog.logException(ex);
    } catch (JSONException ex) {
      MyLog.logException(ex);
    }
    // Reached for an empty reply, a status other than OK or Err, a missing key, or a caught
    // IOException or JSONException.
    return SHARE_ERROR;
  }
}

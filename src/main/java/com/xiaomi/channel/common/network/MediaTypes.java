/*
 * Fetches media resource metadata from the server and classifies media. fetchResourceInfo builds a
 * resid query and sends it through httpGet, which appends a signature from signRequest and reports
 * to the shared transfer callback. It then turns the JSON reply into a NetworkTaskInfo whose
 * extension string comes from buildExtensionString. getMediaType maps a content type string to an
 * integer code, and getMediaDirectory picks the external-storage folder for image or audio codes.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.common.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaTypes {

  private static final String KEY_STATUS = ResponseCodes.STATUS_KEY;
  private static final String STATUS_OK = "Ok";
  private static final String KEY_RESULT = ResponseCodes.RESPONSE_KEY;
  private static final String KEY_RESID = "resid";
  private static final String KEY_URL = "url";
  private static final String KEY_THUMB_URL = "thumb_url";
  private static final String KEY_THUMB_STATUS = "thumb_st";
  /**
   * Seven days in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000, which still fits in int before
   * it is widened to long.
   */
  public static final long CACHE_TTL_MS = 7 * 24 * 3600 * 1000;

  public static NetworkTaskInfo fetchResourceInfo(
      final Context context, final String resId) throws JSONException, IOException {
    NetworkTaskInfo info = null;
    // An empty or null resId returns null without any network call.
    if (!TextUtils.isEmpty(resId)) {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair(KEY_RESID, resId));
      String result = httpGet(Uri.parse(
          CommonUtils.resolveUrl(context, NetworkEndpoints.fileInfoUrl)), params, context);
      JSONObject response = new JSONObject(result);
      // getString throws JSONException when "S" is missing. The match ignores case, so "ok" and
      // "OK" pass as well as "Ok", and any other status leaves info null.
      String status = response.getString(KEY_STATUS);
      if (STATUS_OK.equalsIgnoreCase(status)) {
        JSONObject respObject = response.getJSONObject(KEY_RESULT);
        // url and thumb_st are required and throw JSONException if absent, while thumb_url stays
        // null when the field is missing.
        String url = respObject.getString(KEY_URL);
        String thumbStatus = respObject.getString(KEY_THUMB_STATUS);
        String thumbUrl = null;
        if (respObject.has(KEY_THUMB_URL)) {
          thumbUrl = respObject.getString(KEY_THUMB_URL);
        }
        int st = MessageStatus.parseStatus(thumbStatus);
        // The server url is passed as both the real file name and the link, so the extension JSON
        // carries it under reallink and link.
        info = new NetworkTaskInfo(resId, url, thumbUrl, st, "", 0L, 0,
            MediaTypes.buildExtensionString(url, url, thumbUrl));
      }
    }
    return info;
  }

  public static File getMediaDirectory(int mediaType) {
    File media = null;
    // Returns null when the card is unavailable, before the type is checked, so an unsupported
    // type only throws when storage is present.
    if (!CommonUtils.isSdCardUnavailable()) {
      if (MediaTypeChecker.isImageType(mediaType)) {
        String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator + "miliao" + File.separator + "images";
        media = new File(path);
        media.mkdirs();
      } else if (MediaTypeChecker.isAudioType(mediaType)) {
        String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator + "miliao" + File.separator + "audio";
        media = new File(path);
        media.mkdirs();
      } else {
        throw new IllegalArgumentException("hey, what are you passing in ? " + mediaType);
      }
    }
    return media;
  }

  protected static String httpGet(Uri uri,
      List<NameValuePair> getParams, Context context) throws IOException {
    String result = "";
    String url = null;
    // Without parameters the URL is fetched unchanged and unsigned. With parameters, each pair is
    // appended as a query parameter and a key parameter is added last.
    if (getParams == null || getParams.size() == 0) {
      result = NetworkUtils.downloadString(context, new URL(uri.toString()));
      url = uri.toString();
    } else {
      Uri.Builder builder = uri.buildUpon();
      for (NameValuePair params : getParams) {
        builder.appendQueryParameter(params.getName(), params.getValue());
      }
      // The signature covers the URL with every parameter except key itself; for example,
      // base?resid=abc is digested and the result appended as &key=..., so key must be computed
      // before it is appended.
      builder.appendQueryParameter("key",
          signRequest(builder.build().toString()));
      result = NetworkUtils.httpGet(context,
          new URL(builder.build().toString()), true, null, "UTF-8", null);
      url = builder.build().toString();
    }
    try {
      // The transfer callback is optional. When it is set, it receives clearTransfersBefore with a
      // value that signSeedInt derives from the final URL length and the response's UTF-8 byte
      // length.
      if (HttpRequestHelper.callback != null) {
        HttpRequestHelper.callback.clearTransfersBefore(context, HttpRequestHelper.signSeedInt(url.length(),
            result.getBytes("UTF-8").length));
      }
    } catch (UnsupportedEncodingException e) {
    }
    MyLog.verbose("http get to " + uri + " result=" + result);
    return result;
  }

  private static final String SIGN_PREFIX = "SIGN_PREFIX_PLACEHOLDER";
  private static final String SIGN_SUFFIX = "SIGN_SUFFIX_PLACEHOLDER";

  /**
   * 给我的替换后的URL再做算法产生签名值
   */
  public static String signRequest(final String replacedUrl) {
    String key = null;
    // The digest input is SIGN_PREFIX, then the URL, then SIGN_SUFFIX, concatenated with no
    // separators.
    key = CommonUtils.digest(SIGN_PREFIX + replacedUrl + SIGN_SUFFIX);
    return key;
  }

  public static String buildExtensionString(final String realFn,
                                            final String link,
                                            final String thumbLink) {
    String result = null;
    // All three empty returns null; otherwise only non-empty values are written, so ("a", "a",
    // null) gives {"S":"ok","R":{"reallink":"a","link":"a"}}.
    if (TextUtils.isEmpty(realFn) && TextUtils.isEmpty(link) && TextUtils.isEmpty(thumbLink)) {
      return result;
    }
    JSONObject obj = new JSONObject();
    try {
      obj.put(ResponseCodes.STATUS_KEY, "ok");
      JSONObject r = new JSONObject();
      if (!TextUtils.isEmpty(realFn)) {
        r.put("reallink", realFn);
      }
      if (!TextUtils.isEmpty(link)) {
        r.put("link", link);
      }
      if (!TextUtils.isEmpty(thumbLink)) {
        r.put("thumblink", thumbLink);
      }
      obj.put(ResponseCodes.RESPONSE_KEY, r);
    } catch (JSONException e) {
      MyLog.error("buildExtentionString error real = " + realFn
          + "link = " + link + "thumb = " + thumbLink, e);
    }
    // If a JSONException occurs it is logged, and whatever obj already holds is still serialized
    // and returned.
    result = obj.toString();
    return result;
  }

  public static int getMediaType(final String contentType) {
    // 100 is returned for null, empty or unrecognised types. The checks run in order, so specific
    // prefixes must stay ahead of general ones: "image/sina-gif" gives 32 and "image/gif" gives 17
    // before "image/" can give 2, and "audio/x-speex" gives 10 before "audio/" gives 3.
    int result = 100;
    if (!TextUtils.isEmpty(contentType)) {
      if (contentType.startsWith("audio/sina-amr")) {
        result = 31;
      } else if (contentType.startsWith("image/sina-img")) {
        result = 29;
      } else if (contentType.startsWith("image/sina-gif")) {
        result = 32;
      } else if (contentType.startsWith("video/")) {
        result = 4;
      } else if (contentType.equalsIgnoreCase("audio/x-speex")) {
        result = 10;
      } else if (contentType.startsWith("audio/")) {
        result = 3;
      } else if (contentType.startsWith("image/gif")) {
        result = 17;
      } else if (contentType.startsWith("image/")) {
        result = 2;
      } else if (contentType.startsWith("text/")) {
        result = 1;
      }
    }
    return result;
  }

}

/*
 * Renders the given card layout into a bitmap, saves it as a JPEG on external storage, uploads it,
 * asks the server for a themed card link, and posts both links to an SNS endpoint for the current
 * user. The AsyncTask shows a blocking progress dialog in onPreExecute, runs generateAndShare in
 * the background, then showResult toasts success or the recorded errorMessage. generateAndShare is
 * a chain of steps in which each failure stores a resource string in errorMessage and returns
 * false, so later steps never run. UploadCallback removes the saved file, and the parsed theme
 * config is cached statically across task instances.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xiaomi.channel.common.LogConfigRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.sns.SnsException;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.common.MiscUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareNameCardTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Shared by every task instance and filled by loadThemeConfig; it stays null after a parse
     * failure, so the next call re-reads the raw resource.
     */
    protected static JSONArray cachedThemes = null;
    
    protected LinearLayout cardView = null;
    protected Activity activity = null;
    protected ProgressDialog progressDialog = null;
    /**
     * Stays empty until generateAndShare records a failure, and is read later on the UI thread by
     * showResult.
     */
    protected String errorMessage = "";
    /**
     * The defaults never survive, because the constructor always overwrites width and height.
     */
    protected int width = 256;
    protected int height = 256;
    
    /**
     * Both references are required because every later step uses them; width and height become the
     * exact pixel size of the rendered card.
     */
    public ShareNameCardTask(Activity activity, LinearLayout cardView, int width, int height) {
        if (cardView == null || activity == null) {
            throw new IllegalArgumentException();
        }
        
        this.cardView = cardView;
        this.activity = activity;
        this.width = width;
        this.height = height;
    }
    @Override
    protected void onPreExecute() {
        String message = activity.getString(ResourceIds.sharingInProgress);
        progressDialog = ProgressDialog.show(activity, "", message);
        // Not cancelable, so the dialog stays up for the whole background run and is dismissed
        // only in showResult.
        progressDialog.setCancelable(false);
    }
    @Override
    protected Boolean doInBackground(Void... v) {
        return generateAndShare(v);
    }
    @Override
    protected void onPostExecute(Boolean result) {
        this.showResult(result);
    }

    protected Boolean generateAndShare(Void... v) {
        
        // EXACTLY specs force the view to width by height; layout then gives it those bounds,
        // because getWidth and getHeight stay 0 without it and createBitmap rejects a zero size.
        // With 256 by 256, the bitmap is 256x256 ARGB_8888, 4 bytes per pixel, so 262144 bytes.
        int myWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int myHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        cardView.measure(myWidth, myHeight);
        cardView.layout(0, 0, width, height);
        
        Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        cardView.draw(c);
        
        // Check external storage.
        if (!CommonUtils.isExternalStorageAvailable()) {
            errorMessage = activity.getString(ResourceIds.storageUnavailable);
            return false;
        }
        
        // Save image to local disk for uploading.
        File myCardFolder = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath());
        // Written as JPEG at quality 100 under the external storage root; the upload below reads
        // this same path.
        String myCardPath = CommonUtils.buildFilePath(myCardFolder, "my_card");
        boolean saveStatus = CommonUtils.saveBitmap(bitmap, myCardPath,
                Bitmap.CompressFormat.JPEG, 100);
        if (!saveStatus) {
            errorMessage = activity.getString(ResourceIds.saveImageFailed);
            return false;
        }
        
        // Upload to server.
        File myCard = new File(myCardPath);
        FileUploader fileUploader = new FileUploader(activity, String
                .valueOf("200"));
        
        String uuid = XiaoMiJID.getInstance(activity).getUserId();
        String uploadUrl = String.format(NetworkEndpoints.mmsUploadUrl, uuid);
        String uploadMoreUrl = String
                .format(NetworkEndpoints.mmsUploadMoreUrl, uuid);
        // The callback gets the local file so that it can delete it during the upload.
        UploadCallback callback = new UploadCallback(this, myCard);
        boolean uploadStatus = false;
        // The upload URL and the continuation URL are both formatted with the user id. The
        // uploader's link is read only after it reports success.
        uploadStatus = fileUploader.uploadPreferInstant(uploadUrl,
                uploadMoreUrl, myCard, "image/jpg", null, callback, true);
        if (!uploadStatus) {
            errorMessage = activity.getString(ResourceIds.uploadFailed);
            return false;
        }
        String imageUrl = fileUploader.getLink();
        
        // Get card link.
        String cardUrl = fetchCardUrl();
        
        // Check params.
        if (TextUtils.isEmpty(cardUrl) || TextUtils.isEmpty(imageUrl)) {
            // Either link may be empty, since fetchCardUrl returns null on any error; both cases
            // get the generic share failure message.
            errorMessage = activity.getString(ResourceIds.shareFailed);
            return false;
        }
        
        // Share to weibo.
        uuid = XiaoMiJID.getInstance(activity).getUserId();
        String snsType = "SINA_WEIBO";
        // Only a true result from shareToWeibo makes the whole task succeed; anything else falls
        // back to shareFailed.
        if (shareToWeibo(uuid, snsType, cardUrl, imageUrl)) {
            return true;
        } else {
            errorMessage = activity.getString(ResourceIds.shareFailed);
            return false;
        }
    }
    
    protected JSONArray loadThemeConfig() {
        // Lazy loading: the raw resource is read and parsed only while the static cache is null.
        if (ShareNameCardTask.cachedThemes == null) {
            String json = "";
            InputStream in = activity.getResources().openRawResource(
                    LogConfigRes.namecardThemes);
            json = MiscUtils.readStreamAsString(in);
            JSONArray themes = null;
            try {
                themes = new JSONArray(json);
            } catch (JSONException e) {
                MyLog.logException(e);
            }
            ShareNameCardTask.cachedThemes = themes;
        }
        return ShareNameCardTask.cachedThemes;
    }
    
    protected void showResult(Boolean result) {
        // Once the activity is finishing, neither the dialog is dismissed nor a toast shown.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (result) {
                Toast.makeText(activity, ResourceIds.shareSucceeded, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    protected boolean shareToWeibo(String uuid, String snsType, String cardUrl,
            String imageUrl) {
        // Four form fields are posted, and the user id is also formatted into the endpoint path.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("sns_type", snsType));
        params.add(new BasicNameValuePair("card_url", cardUrl));
        params.add(new BasicNameValuePair("image_url", imageUrl));
        String url = String.format(NetworkEndpoints.snsCardUrl, uuid);
        boolean result = false;
        try {
            String response = HttpRequestHelper.postWithApiHosts(activity, url,
                    params);
            // An empty response is turned into an IOException, so it takes the same logged,
            // false-returning path as a network error.
            if (TextUtils.isEmpty(response)) {
                throw new IOException(
                        "response is null when calling shareToWeibo.");
            }
            JSONObject data = new JSONObject(response);
            // A missing "S" key throws JSONException, and any status other than "OK" (case
            // ignored) becomes an SnsException; either way result stays false.
            String status = data.getString("S");
            if (!"OK".equalsIgnoreCase(status)) {
                throw new SnsException(data, activity);
            }
            result = true;
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        } catch (SnsException e) {
            MyLog.logException(e);
        }
        return result;
    }
    
    /**
     * Looks up the theme_id of the user's selected theme and asks the server for a card link with
     * it. The link is returned only if ThemeUtils accepts it as a theme link. Otherwise, or on a
     * JSON or network error, null is returned.
     */
    protected String fetchCardUrl() {
        String response = null;
        try {
            int tid = 0;
            // The stored theme index selects an entry in the theme array. An index outside the
            // array, or an entry without namecard.theme_id, throws JSONException and yields null.
            int themeIndex = ThemeUtils.getThemeIndex(activity);
            JSONArray themes = loadThemeConfig();
            tid = themes.getJSONObject(themeIndex).getJSONObject("namecard")
                    .getInt("theme_id");
            String uuid = XiaoMiJID.getInstance(activity).getUserId();
            String cardUrl = String.format(NetworkEndpoints.bizcardUrl, uuid);
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("tid", String.valueOf(tid)));
            Uri requestUrl = Uri.parse(cardUrl);
            response = BarcodeGenerateTask.parseResponse(HttpRequestHelper
                    .getWithParamsAndContext(requestUrl, params, activity));
            
            // The response is accepted only if ThemeUtils recognises it as a theme link; otherwise
            // the thrown IOException routes it to the null return below.
            if (ThemeUtils.isThemeLink(response)) {
                return response;
            } else {
                throw new IOException("GenerateBarcodeTask: Server error: "
                        + "url invalid - " + response);
            }
        } catch (JSONException e) {
            MyLog.logException(e);
            return null;
        } catch (MalformedURLException e) {
            MyLog.logException(e);
            return null;
        } catch (IOException e) {
            MyLog.logException(e);
            return null;
        }
    }
    
}

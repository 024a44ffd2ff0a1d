/*
 * Works in steps: doInBackground asks the server for a card link, uses a locally built tag when
 * the answer is not a theme link, and encodes the text as a square QR bitmap; onPostExecute then
 * puts the bitmap into the image view if the view and the activity are still there. The image view
 * is held weakly, while the activity is held strongly for the task's lifetime.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws the QR code of the user's card into the card's image view. The code holds the card link
 * that the server gives for the user and the theme; without one it holds the local tag
 * "themeId#miliao#uuid". Either way the code ends in "#" and the user's id, which is what the
 * scanner reads back.
 */
public class BarcodeGenerateTask extends AsyncTask<Void, Void, Bitmap> {
    protected String uuid;
    /**
     * A weak reference lets the view be collected while the task runs; onPostExecute then finds
     * null and skips the update.
     */
    protected WeakReference<ImageView> imageViewRef;
    /**
     * size is in dip; doInBackground turns it into pixels.
     */
    protected int size;
    protected int themeId;
    protected Activity activity;

    public BarcodeGenerateTask(String uuid, ImageView imageView, int size, int themeId, Activity activity) {
        this.uuid = uuid;
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.size = size;
        this.themeId = themeId;
        this.activity = activity;
    }

    /**
     * Returns the "R" value of an answer whose "S" is "OK", ignoring case; null for an empty or
     * failed answer.
     */
    public static String parseResponse(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject json = new JSONObject(response);
        // optString gives "" for a missing "S", which fails the check; e.g. {"S":"ok","R":"x"}
        // gives "x" and {"S":"ERR"} gives null.
        if (!"OK".equalsIgnoreCase(json.optString("S"))) {
            return null;
        }
        // A missing "R" falls back to null.
        return json.optString("R", null);
    }

    /**
     * Asks the server for the card link of this user and theme; null on any error.
     */
    protected String fetchCardLink() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("tid", String.valueOf(themeId)));
        try {
            // bizcardUrl is a format string that receives the uuid; the uuid and the theme id are
            // also sent as parameters.
            Uri requestUrl = Uri.parse(String.format(NetworkEndpoints.bizcardUrl, uuid));
            // An IOException or JSONException is logged and turned into null, so the caller sees
            // only a link or null.
            return parseResponse(HttpRequestHelper.getWithParamsAndContext(requestUrl, params, activity));
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        return null;
    }

    /**
     * One pixel a module, black on white, size by size pixels.
     */
    protected static Bitmap encode(String content, int size) throws WriterException {
        // QRCodeWriter makes the matrix at least size by size, so the real width and height are
        // read back from it and not assumed.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row by row: index y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String content = fetchCardLink();
        if (!ThemeUtils.isThemeLink(content)) {
            content = themeId + "#miliao#" + uuid;
        }
        // The size is in dip, so the code stays sharp on dense screens.
        int pixels = (int) (size * activity.getResources().getDisplayMetrics().density);
        try {
            return encode(content, pixels);
        } catch (WriterException e) {
            MyLog.logException(e);
            // A null result leaves the image view as it was.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        ImageView imageView = imageViewRef.get();
        // The card may have been closed while the code was made.
        if (result != null && imageView != null && !activity.isFinishing()) {
            imageView.setImageBitmap(result);
        }
    }
}

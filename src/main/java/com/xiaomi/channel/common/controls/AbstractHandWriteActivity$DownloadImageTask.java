package com.xiaomi.channel.common.controls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

/**
 * Downloads or reads from cache the image for EXT_IMG_URL and sets it as the graffiti background,
 * with a progress dialog and a retry or cancel dialog on failure.
 */
public class AbstractHandWriteActivity$DownloadImageTask
        extends AsyncTask {
    private ProgressDialog progressDialog;
    private TransferListener downloadCallback = new DownloadImageCallback(this);
    final AbstractHandWriteActivity activity;
    boolean failed = false;
    Bitmap bitmap = null;
    String filePath = null;

    public AbstractHandWriteActivity$DownloadImageTask(AbstractHandWriteActivity handWriteActivity) {
        super();
        this.activity = handWriteActivity;
    }

    /**
     * Cached files are named from the URL, so a second launch with the same URL decodes locally. A
     * fresh download returns null here; the result then arrives through downloadCallback.
     */
    protected Bitmap downloadImage(String... urls) {
        String fileName = CommonUtils.toFileName(urls[0]) + ".jpg";
        File file = new File(this.activity.getDownloadDir(), fileName);
        if (file.exists()) {
            try {
                this.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                // the bitmap stays null when it does not fit in memory
            }
        } else {
            this.filePath = CommonUtils.buildFilePath(this.activity.getDownloadDir(), fileName);
            HttpRequestHelper.downloadFileWithStrategy(this.activity, null, urls[0], new File(this.filePath), this.downloadCallback, false, false, FallbackMode.NOT_USE_FALLBACK);
        }
        return this.bitmap;
    }

    /**
     * Called on the UI thread. When not failed, the bitmap is set as the background even when it
     * is null.
     */
    protected void onImageLoaded(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        this.progressDialog.dismiss();
        if (this.failed) {
            new AlertDialog.Builder(this.activity).setMessage(this.activity.getString(ResourceIds.download_failed)).setPositiveButton(this.activity.getString(ResourceIds.retry), new DownloadRetryDialogListener(this)).setNegativeButton(this.activity.getString(ResourceIds.cancel), new DownloadCancelDialogListener(this)).show();
        } else {
            this.activity.graffitiView.setBackground(bitmap);
        }
    }

    protected void onDownloadProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        // The percent sign is appended after formatting, so the format string holds only the
        // number.
        this.progressDialog.setMessage(this.activity.getString(ResourceIds.download_progress, new Object[]{progress[0]}) + "%");
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadImage((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onImageLoaded((Bitmap) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.activity);
        // Style 0 is ProgressDialog.STYLE_SPINNER; only the message text shows the percentage.
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setMessage(this.activity.getString(ResourceIds.download_progress, new Object[]{Integer.valueOf(0)}) + "%");
        this.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        onDownloadProgress((Integer[]) values);
    }

    /**
     * Lets the download callback post progress; the values go as an Integer[], which
     * onProgressUpdate expects.
     */
    void reportProgress(int percent) {
        publishProgress(new Integer[] {Integer.valueOf(percent)});
    }
}

package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.xiaomi.channel.common.controls.ImageViewer.BaseMeta;
import com.xiaomi.channel.common.controls.ImageViewer.BitmapMeta;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

import java.io.File;

/**
 * One avatar in the gallery: its url, its view, any loaded bitmap, and whether a hi-res download
 * has started.
 */
public class HDAvatarViewActivity$HDAvatarDataItem {

    public String url;

    public HDAvatarViewActivity$HDAvatarView view;

    public boolean loaded;

    public Bitmap bitmap;

    final HDAvatarViewActivity activity;

    protected HDAvatarViewActivity$HDAvatarDataItem(final HDAvatarViewActivity activity) {
        this.activity = activity;
        url = "";
        view = null;
        loaded = false;
        bitmap = null;
    }

    public void loadImage() {
        String filename = PhotoNameUtil.getAvatarName(url);
        // May return null when nothing is cached; the null checks below handle that.
        bitmap = com.loopj.android.image.WebImageCache.getInstance().get(filename, null, activity);
        // Only bitmaps smaller than the screen in both dimensions are scaled up. On OOM the
        // unscaled bitmap is kept.
        if (bitmap != null
            && (bitmap.getWidth() < activity.metrics.widthPixels && (bitmap.getHeight() < activity.metrics.heightPixels))) {
            try {
                // Both sides are set to the screen width, which gives a square bitmap.
                bitmap = Bitmap.createScaledBitmap(bitmap, activity.metrics.widthPixels, activity.metrics.widthPixels, true);
            } catch (OutOfMemoryError e) {
                MyLog.error("OOM in requestImage ", e);
            }
        }
        view.setMeta(new BitmapMeta(bitmap), null);

        if (bitmap != null) {
            view.setPreview(new BitmapDrawable(activity.getResources(), bitmap));
        }
        downloadToCache();
    }

    protected boolean hasFullImage() {
        if (!TextUtils.isEmpty(url)) {
            String path = PhotoNameUtil.getLocalPath(PhotoNameUtil.getAvatarName(url));
            File f = new File(path);
            return f.exists() && !f.isDirectory();
        } else {
            return false;
        }
    }

    protected boolean hasThumbnail() {
        if (!TextUtils.isEmpty(url)) {
            String path = PhotoNameUtil.getLocalPath(PhotoNameUtil.getHdAvatarName(url));
            File f = new File(path);
            if (f.exists() && !f.isDirectory()) {
                // A file that cannot be decoded counts as corrupt and is deleted, so it is fetched
                // again later.
                Bitmap thumb = CommonUtils.decodeScaledBitmap(path, 30, 30);
                if (thumb != null) {
                    thumb.recycle();
                    return true;
                } else {
                    f.delete();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shows the locally stored avatar file as JPEG. It needs both a url and a view.
     */
    protected void showPlaceholder() {
        if (!TextUtils.isEmpty(url) && view != null) {
            String path = PhotoNameUtil.getLocalPath(PhotoNameUtil.getAvatarName(url));
            view.setMeta(new BaseMeta(path, "image/jpeg"), null);
            view.refresh();
        }
    }

    protected void downloadToCache() {
        if (!TextUtils.isEmpty(url) && view != null) {
            String filename = PhotoNameUtil.getHdAvatarName(url);
            String path = PhotoNameUtil.getLocalPath(filename);
            File f = new File(path);
            // Any leftover temp file is removed so the task starts from an empty temp file.
            File tmp = new File(path + ".tmp");
            tmp.delete();
            // loaded becomes true once the download starts, so updateSaveButton shows Save from
            // then on.
            loaded = true;
            new HiResImageTask(this, f, tmp, filename).execute();
        }
    }
}

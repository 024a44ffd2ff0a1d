/*
 * Each constructor sets either a path or a resource id. openStream checks them in that order and
 * returns null rather than throwing, so callers such as ImageLoader and MiuiGifAnimationDrawable
 * check for null and close the stream themselves.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an image, from a file path or from a resource of the application, as a fresh stream on
 * each call.
 */
public class InputStreamLoader {
    private String path;
    private int resId;

    public InputStreamLoader(String path) {
        this.path = path;
    }

    public InputStreamLoader(int resId) {
        this.resId = resId;
    }

    /**
     * @return a new stream that the caller closes, or null when the image cannot be opened
     */
    public InputStream openStream() {
        try {
            // The path takes priority; a loader built from an id has a null path.
            if (path != null) {
                // Buffered, because BitmapFactory and the GIF decoder read the stream in small
                // pieces.
                return new BufferedInputStream(new FileInputStream(path));
            }
            // A zero or negative id opens nothing and falls through to null.
            if (resId > 0) {
                // The resource is looked up in the application's own resources, whatever Context
                // the caller has.
                return AppGlobals.getApplication().getResources().openRawResource(resId);
            }
        } catch (IOException e) {
            // Failures are logged and answered with null.
            MyLog.logException(e);
        } catch (RuntimeException e) {
            // Resources.NotFoundException for a wrong id
            MyLog.logException(e);
        }
        return null;
    }
}

/*
 * Loads contact photos into ImageViews in the background, keyed by PhotoId, which is either a
 * contacts-provider row id or a file path. setPhotoByContactId and setPhotoByPath show the
 * placeholder first. loadIntoView then uses a cached bitmap, attaches the view to a load already
 * running, or starts a ContactPhotoTask on the supplied executor. The task fills the shared
 * PhotoEntry and posts to the handler, where deliverBitmap sets the bitmap on every view still
 * mapped to that id. pause defers new loads onto a stack that resume replays, and cancelRequest
 * detaches a view so a late result skips it.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Contact photo loader.
 * 
 */
public class XMContactPhotoLoader {

    private Context context;

    private int    placeholderResId;

    /**
     * While true, loadIntoView records requests in pendingViews and viewPhotoIds instead of
     * starting loads.
     */
    private boolean paused               = false;

    /**
     * The order matters: loadContactBitmap reads the photo blob from column index 1.
     */
    private final String[] projection = { Photo._ID, Photo.PHOTO };

    /** Photo cache. */
    final ConcurrentHashMap<PhotoId, PhotoEntry> photoCache = new ConcurrentHashMap<PhotoId, PhotoEntry>();

    /** The {@link PhotoId} requested by each {@link ImageView}. */
    private final ConcurrentHashMap<ImageView, PhotoId> viewPhotoIds = new ConcurrentHashMap<ImageView, PhotoId>();

    /** The photo ids requested while the loader is paused. */
    private Stack<PhotoId> pendingViews = new Stack<PhotoId>();

    /** The handler used to deliver loaded bitmaps. */
    Handler handler;

    private ThreadPoolExecutor executor;

    private ContactLoadListener listener;

    public static interface ContactLoadListener {
        public void onPhotoLoadFailed(long id, String path);
    }

    public XMContactPhotoLoader(Context context, int placeholderResId, ThreadPoolExecutor executor,
            ContactLoadListener listener) {
        this.executor = executor;
        this.listener = listener;
        // The application context is kept rather than the caller's, so the loader does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.placeholderResId = placeholderResId;
    }

    /**
     * Queries the contacts Data table for the row whose _ID equals the id and decodes its photo
     * blob. Returns null when there is no row, no blob or undecodable bytes; otherwise the bitmap
     * goes through CommonUtils.processContactPhoto.
     */
    Bitmap loadContactBitmap(long id) {
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append(Photo._ID);
        where.append(" =?");
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where.toString(),
                    new String[] { String.valueOf(id), }, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            byte[] data = cursor.getBlob(1);
            if (data == null) {
                return null;
            }
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, null);
            if (b == null) {
                return null;
            } else {
                return CommonUtils.processContactPhoto(b);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * When decoding returns null and the data id is positive, the file is deleted if present and
     * the listener, if set, receives the id and path. With an id of zero or below nothing is
     * deleted or reported. An OutOfMemoryError is logged and yields null.
     */
    Bitmap decodePhotoFile(String photoPath, long id) {
        android.graphics.Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(photoPath);
            if (bitmap == null) {
                if (id > 0) {
                    File file = new File(photoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (listener != null) {
                        listener.onPhotoLoadFailed(id, photoPath);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            MyLog.warn("OutOfMemoryError: failed to decode the bitmap, the path is: " + photoPath);
        }
        return bitmap;
    }

    /**
     * Load the contact's photo into the image view.
     */
    private void loadIntoView(ImageView view, PhotoId id) {
        // The placeholder is set and any earlier mapping for this view is dropped first, so a
        // result for a previous request cannot land on the view once it asks for a new photo.
        view.setImageResource(placeholderResId);
        cancelRequest(view);
        boolean request = true;
        if (photoCache.containsKey(id)) {
            PhotoEntry entry = photoCache.get(id);
            // A load for this id is already running, so the view is only mapped, and deliverBitmap
            // will update it together with the others without a second load.
            if (entry.loading) {
                viewPhotoIds.put(view, id);
                request = false;
            } else if (entry.bitmapRef.get() != null) {
                view.setImageBitmap(entry.bitmapRef.get());
                request = false;
            } else {
                photoCache.remove(id);
            }
        }

        if (request) {
            // While paused, each id takes at most one stack slot, compared with PhotoId.equals,
            // but every view is still mapped so resume can find all views for that id.
            if (paused) {
                if (!pendingViews.contains(id)) {
                    pendingViews.push(id);
                }
                viewPhotoIds.put(view, id);
            } else {
                // The Handler is created on the first real load and binds to the calling thread's
                // looper, which is where deliverBitmap later runs; that first call therefore needs
                // a thread with a looper, normally the UI thread.
                if (handler == null) {
                    handler = new Handler();
                }
                PhotoEntry entry = new PhotoEntry();
                // The entry is cached as loading before the task is queued, so later requests for
                // the same id join it instead of starting another load.
                entry.loading = true;
                photoCache.put(id, entry);
                viewPhotoIds.put(view, id);
                executor.execute(new ContactPhotoTask(this, id, entry));
            }
        }
    }

    /**
     * Runs on the handler thread. Matching uses PhotoId.equals, and matching views are collected
     * first and unmapped after the loop. A null bitmap still unmaps them, which leaves their
     * placeholder in place.
     */
    void deliverBitmap(PhotoId request, Bitmap bitmap) {
        // Hand the bitmap to every view still waiting for this photo.
        Iterator<Map.Entry<ImageView, PhotoId>> iterator = viewPhotoIds.entrySet().iterator();
        ArrayList<ImageView> deletedKeys = new ArrayList<ImageView>();
        while (iterator.hasNext()) {
            Map.Entry<ImageView, PhotoId> entry = iterator.next();
            if (entry.getValue().equals(request)) {
                if (bitmap != null) {
                    entry.getKey().setImageBitmap(bitmap);
                }
                deletedKeys.add(entry.getKey());
            }
        }

        // Delete the key
        for (ImageView key : deletedKeys) {
            viewPhotoIds.remove(key);
        }
    }

    /**
     * Pause the loader.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Cancel the request of the loader.
     * 
     * @param view
     *            The view of the request.
     */
    public void cancelRequest(ImageView view) {
        // The load itself still finishes and fills its entry; only this view stops receiving the
        // result.
        viewPhotoIds.remove(view);
    }

    /**
     * Set the photo of the ImageView by the contact's id.
     * 
     * @param view
     *            The ImageView to set.
     * @param id
     *            The contact's id.
     */
    public void setPhotoByContactId(ImageView view, long id) {
        // Ids of zero or below never start a load and only show the placeholder.
        if (id <= 0) {
            view.setImageResource(placeholderResId);
        } else {
            PhotoId photoId = new PhotoId();
            photoId.contactId = id;
            loadIntoView(view, photoId);
        }
    }

    /**
     * Set the photo of the ImageView by the file path.
     * 
     * @param view
     *            The ImageView to set.
     * @param path
     *            The photo's file path.
     * @param dataId
     *            The id passed to the listener when the file can't be decoded.
     */
    public void setPhotoByPath(ImageView view, String path, long dataId) {
        if (TextUtils.isEmpty(path)) {
            view.setImageResource(placeholderResId);
        } else {
            PhotoId photoId = new PhotoId();
            photoId.path = path;
            photoId.dataId = dataId;
            loadIntoView(view, photoId);
        }
    }

    /**
     * clear the contact photo cache.
     */
    public void clearCache() {
        // Tasks already running keep their own PhotoEntry, but that entry is no longer cached, and
        // views mapped before this clear will not receive the result. Paused requests are dropped
        // as well.
        photoCache.clear();
        viewPhotoIds.clear();
        pendingViews.clear();
    }

    /**
     * Resume the loader.
     */
    public void resume() {
        paused = false;
        // Each popped id is replayed for every view still mapped to it. Because paused is already
        // false, the first view starts a load and later views with the same id join that entry;
        // views cancelled while paused are skipped.
        while (!pendingViews.isEmpty()) {
            PhotoId photoId = pendingViews.pop();
            // loadIntoView removes and re-adds this view's mapping during the loop, which
            // ConcurrentHashMap's iterator tolerates without throwing.
            Iterator<Map.Entry<ImageView, PhotoId>> iterator = viewPhotoIds.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<ImageView, PhotoId> entry = iterator.next();
                if (photoId.equals(entry.getValue())) {
                    loadIntoView(entry.getKey(), photoId);
                }
            }
        }
    }

    /**
     * The structure of the photo id.
     */
    public static class PhotoId {
        /**
         * A positive contactId identifies the photo by contact row; otherwise path identifies it.
         * The boxed Long makes equals compare values.
         */
        public Long contactId = 0L;
        public String path = null;
        public long dataId = -1L;

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof PhotoId)) {
               return false; 
            }
            
            PhotoId other = (PhotoId) o;
            // Two ids are equal when they share a positive contact id or a non-empty path; for
            // example contact 5 with no path equals any id with contact 5, whatever its path.
            // dataId never takes part.
            if ((contactId > 0 && contactId.equals(other.contactId))
                    || (!TextUtils.isEmpty(path) && path.equals(other.path))) {
                return true;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // The hash uses the same choice as equals: the contact id when positive, otherwise the
            // path.
            if (contactId > 0) {
                return contactId.hashCode();
            }
            return path.hashCode();
        }
    }
}

/*
 * Static helpers for message attachments: they map numeric type codes to icons, labels, names and
 * MIME types, keep a two-level in-memory cache in front of the WifiMessage$Sms lookups, build
 * thumbnail paths and files, and start upload and download tasks. The cache goes from resource id
 * to attachment id to Attachment, and a lookup by resource id fills both levels. Progress is kept
 * in two places, the AttachmentManagerUtils maps idMap and nameIdMap and rows in
 * AttachmentDownloadProvider, and the save and delete methods update both. The download entry
 * points start nothing while nameIdMap holds the attachment's thumbnail key, and thumbnail
 * downloads skip ids listed in skippedIds. All caches and sets are static, so every caller shares
 * them.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.network.ProgressListener;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.common.NetworkUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.LRUCache;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.AttachmentDownloadProvider;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.AttachmentDownloadTask;
import com.xiaomi.channel.util.AttachmentManagerUtils;
import com.xiaomi.channel.util.AttachmentThumbnailDownloadTask;
import com.xiaomi.channel.util.DebugLogUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class AttachmentUtils {
    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    public static final long ONE_WEEK_MILLIS = DateUtils.WEEK_IN_MILLIS;
    private static final String RESULT_CODE_R = "R";
    private static final String SUCCESS_CODE = "S";
    private static final String OK_STATUS = "Ok";

    private static final String URL_KEY = "url";
    private static final String THUMB_URL_KEY = "thumb_url";
    private static final String THUMB_STATE_KEY = "thumb_st";

    private static final String RES_ID_KEY = "resid";

    /**
     * computeSign wraps the URL in this prefix and the suffix below before hashing.
     */
    private static final String SIGN_SALT_PREFIX = "<SIGN_SALT_PREFIX>";

    private static final String SIGN_SALT_SUFFIX = "<SIGN_SALT_SUFFIX>";

    /**
     * Maps a server resource id to a local attachment id, so that a repeated lookup by resource id
     * goes through attachmentCache. The 50 is the HashMap's initial capacity, not a limit.
     */
    private static Map<Long, Long> resIdToAttachmentId = new HashMap<Long, Long>(50);

    /**
     * Attachments keyed by attachmentId; getAttachment reads here first and falls back to
     * WifiMessage$Sms when the id is missing.
     */
    private static LRUCache<Long, Attachment> attachmentCache = new LRUCache<Long, Attachment>(50);

    /**
     * downloadThumbnail tests a.attachmentId against this set, so ids added here must be
     * attachment ids for that check to match.
     */
    private static Set<Long> skippedIds = new HashSet<Long>();

    /**
     * The signature is CommonUtils.hash of the whole URL between the fixed prefix and suffix.
     * httpGet appends it last as the key parameter, so it covers every other parameter but not
     * itself.
     */
    protected static String computeSign(String u) {
        return CommonUtils.hash(SIGN_SALT_PREFIX + u + SIGN_SALT_SUFFIX);
    }

    /**
     * Returns null for any type other than 6, 2/12/17, 3/10 and 18/19, so callers must handle a
     * missing icon.
     */
    public static Drawable getTypeDrawable(Context context, int type) {
        int id = 0;
        switch (type) {
        case 6:
            id = R.drawable.icon_map;
            break;
        case 2:
        case 12:
        case 17:
            id = R.drawable.icon_images;
            break;
        case 3:
        case 10:
            id = R.drawable.icon_sound;
            break;
        case 18:
        case 19:
            id = R.drawable.icon_remind_small;
            break;
        }
        if (id == 0) {
            return null;
        } else {
            Drawable ret = context.getResources().getDrawable(id);
            // A Drawable drawn outside a view needs explicit bounds; here they match its intrinsic
            // size.
            ret.setBounds(0, 0, ret.getIntrinsicWidth(), ret.getIntrinsicHeight());
            return ret;
        }
    }

    /**
     * Types 1 and 100 and any unlisted code give an empty string. The others give a localized word
     * in brackets: type 3 gives "[" plus the audio string plus "]", and 12 gets the graffiti label
     * even though getTypeDrawable groups it with images.
     */
    public static String getTypeLabel(Context context, int type) {
        String ret = "";
        switch (type) {
        case 1:
            ret = "";
            break;
        case 10:
        case 3:
            ret = String.format("[%s]", context.getString(R.string.audio));
            break;
        case 17:
        case 2:
            ret = String.format("[%s]", context.getString(R.string.image));
            break;
        case 12:
            ret = String.format("[%s]", context.getString(R.string.graffiti));
            break;
        case 5:
            ret = String.format("[%s]", context.getString(R.string.name_card));
            break;
        case 6:
            ret = String.format("[%s]", context.getString(R.string.location));
            break;
        case 4:
            ret = String.format("[%s]", context.getString(R.string.vedio));
            break;
        case 100:
            ret = "";
            break;
        }
        return ret;
    }

    /**
     * Uses a different code set from getTypeLabel: 8 and 11 give audio, 9 gives image, and every
     * other value, including the label codes 2 and 3, falls back to text.
     */
    public static String getTypeName(int type) {
        String ret = "text";
        switch (type) {
        case 8:
        case 11:
            ret = "audio";
            break;
        case 9:
            ret = "image";
            break;
        }
        return ret;
    }

    /**
     * Everything except 1, 5 and 6 counts as media, so an unlisted code such as 100 returns true.
     */
    public static boolean isMediaType(int type) {
        return type != 1 && type != 6
                && type != 5;
    }

    public static void addSkippedId(long resId) {
        skippedIds.add(resId);
    }

    /**
     * Caches by attachmentId only and leaves resIdToAttachmentId untouched, so
     * getAttachmentByResId still goes to the store unless cacheAttachmentForResId was used.
     */
    public static void cacheAttachment(Attachment a) {
        attachmentCache.put(a.attachmentId, a);
    }

    /**
     * For "image/jpeg" this returns ".jpeg". An empty or null string, or one with no '/', gives
     * "".
     */
    public static String getFileExtension(String url) {
        String ext = "";
        if (!TextUtils.isEmpty(url)) {
            int slashIndex = url.indexOf('/');
            if (slashIndex >= 0) {
                // everything after the first '/' becomes the extension
                ext = "." + url.substring(slashIndex + 1);
            }
        }
        return ext;
    }

    /**
     * A cache hit returns the cached object itself. A miss reads from the store but does not put
     * the result into attachmentCache, so repeated misses query the store again.
     */
    public static Attachment getAttachment(long attachmentId, Context context) {
        Attachment a = attachmentCache.get(Long.valueOf(attachmentId));
        if (a == null)
            a = WifiMessage$Sms.getAttachmentById(attachmentId, context);
        return a;
    }

    /**
     * Always queries the store and marks the result invisible before caching it, so a later
     * getAttachment for that id returns the same hidden object. No resource-id mapping is
     * recorded.
     */
    public static Attachment getAttachmentByMimeType(long threadId, String mimeType, Context context) {
        Attachment a = WifiMessage$Sms.getAttachmentByMimeType(threadId, mimeType, context);
        if (a != null) {
            a.visible = false;
            attachmentCache.put(a.attachmentId, a);
        }
        return a;
    }

    /**
     * A mapped resId resolves through getAttachment, which rereads the store by attachment id if
     * the object is no longer in attachmentCache. An unmapped resId is queried by external id, and
     * a hit records both levels. A null result is not remembered, so an unknown resId queries the
     * store every time.
     */
    public static Attachment getAttachmentByResId(long resId, Context context) {
        Attachment a = null;
        final Long cached = resIdToAttachmentId.get(resId);
        if (cached != null)
            a = getAttachment(cached.longValue(), context);
        else {
            a = WifiMessage$Sms.getAttachmentByExtId(resId, context);
            if (a != null) {
                resIdToAttachmentId.put(resId, a.attachmentId);
                attachmentCache.put(a.attachmentId, a);
            }
        }
        return a;
    }

    public static void removeCachedAttachment(long resId, Context context) {
        if (resIdToAttachmentId.containsKey(resId)) {
            long attachmentId = resIdToAttachmentId.get(resId).longValue();
            // The attachment object is dropped first, while the mapping still supplies its id;
            // after the mapping is gone that id could not be found.
            attachmentCache.remove(Long.valueOf(attachmentId));
        }
        // Runs even when nothing was mapped; in that case it changes nothing.
        resIdToAttachmentId.remove(Long.valueOf(resId));
    }

    /**
     * Fills both cache levels the same way a store hit in getAttachmentByResId does, so later
     * lookups by either id skip the store.
     */
    public static void cacheAttachmentForResId(long resId, Attachment a) {
        resIdToAttachmentId.put(resId, a.attachmentId);
        attachmentCache.put(a.attachmentId, a);
    }

    /**
     * Both levels are cleared together. Clearing only the objects would leave mappings that then
     * resolve through store reads, and clearing only the map would leave objects reachable by
     * attachmentId. skippedIds is not touched.
     */
    public static void clearCache() {
        attachmentCache.clear();
        resIdToAttachmentId.clear();
    }

    /**
     * Takes the text after the last dot, so "a/b.jpg" asks the platform map about "jpg". A path
     * with no dot gives "", and an extension the map doesn't know gives its null result.
     */
    private static String getMimeTypeFromPath(String path) {
        String extension = "";
        int index = path.lastIndexOf('.');
        if (index >= 0) {
            extension = path.substring(index + 1);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            return "";
        }
    }

    /**
     * path must not be null. Most types build the MIME type from the path's own extension: type 2
     * with "/x/pic.png" gives "image/png", and with no dot the result is a bare prefix such as
     * "image/". Types 10 and 11 always give speex audio whatever the path, and unlisted types use
     * the platform lookup.
     */
    public static String getMimeType(int type, String path) {
        final int lastDotIndex = path.lastIndexOf('.');
        final String ext = lastDotIndex < 0 ? "" : path.substring(lastDotIndex + 1);
        String mimeType = null;
        switch (type) {
        case 1:
        case 7:
            mimeType = "text/" + ext;
            break;
        case 2:
        case 9:
        case 12:
        case 17:
            mimeType = "image/" + ext;
            break;
        case 3:
        case 8:
            mimeType = "audio/" + ext;
            break;
        case 4:
            mimeType = "vedio/" + ext;
            break;
        case 10:
        case 11:
            mimeType = "audio/x-speex";
            break;
        default:
            mimeType = getMimeTypeFromPath(path);
        }
        return mimeType;
    }

    /**
     * Without parameters the URI is fetched unchanged and unsigned. With parameters, they are
     * appended in list order, a signature follows, and the request goes through httpGetWithOptions
     * with UTF-8.
     */
    private static String httpGet(Uri u, List<NameValuePair> params, Context context) throws IOException {
        String responseJson = null;
        int urlLength = 0;
        if (params == null || params.size() == 0) {
            responseJson = NetworkUtils.httpGet(context, new URL(u.toString()));
            urlLength = u.toString().length();
        } else {
            final Uri.Builder builder = u.buildUpon();
            for (NameValuePair pair : params) {
                builder.appendQueryParameter(pair.getName(), pair.getValue());
            }
            // The key must come last: it signs the URL with every earlier parameter, and a
            // parameter added after it would not be covered.
            builder.appendQueryParameter("key", computeSign(builder.build().toString()));
            responseJson = NetworkUtils.httpGetWithOptions(context, new URL(builder.build().toString()), true,
                    null, "UTF-8", null);
            // The length is taken from the final URL, key included, so the traffic estimate
            // matches what was sent.
            urlLength = builder.build().toString().length();
        }

        try {
            // The estimate combines the URL length in characters with the response's UTF-8 byte
            // length.
            DebugLogUtils.recordTraffic(context, HttpRequestHelper.estimateTraffic(urlLength, responseJson.getBytes(
                    "UTF-8").length));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        // Logs only the base URI, without query parameters or key, together with the full
        // response.
        MyLog.verbose("http get to " + u + " result=" + responseJson);
        return responseJson;
    }

    /**
     * Writes a JPEG at quality 100. An IOException is logged and not thrown, so callers can't tell
     * whether the file was written.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            MyLog.error(e);
        }
    }

    /**
     * Returns null for an empty resId or when MediaTypes.getMediaDirectory(2) returns null.
     * Otherwise it returns "<dir>/thumbnail/<resId>.jpg", e.g. resId "42" gives
     * ".../thumbnail/42.jpg". Only the directory is created, never the image file.
     */
    public static String getThumbnailPath(String resId) {
        String path = null;
        if (!TextUtils.isEmpty(resId)) {
            File user = MediaTypes.getMediaDirectory(2);
            if (user != null) {
                File dir = new File(user.getAbsolutePath() + File.separator + "thumbnail");
                // mkdirs returns true only when it created the directory, so the .nomedia marker,
                // which keeps the Android media scanner out, is added only on first creation.
                if (dir.mkdirs())
                    createNoMediaFile(dir);
                path = dir.getAbsolutePath() + File.separator + resId + ".jpg";
            }
        }
        return path;
    }

    /**
     * thumbnailSize must be positive, as asserted below. For a skipped id no task starts and the
     * listener is never called.
     */
    public static void downloadThumbnail(Context context, int thumbnailSize, Attachment a,
            String owner, TransferListener listener) {
        CommonUtils.assertTrue(thumbnailSize > 0);
        if (!skippedIds.contains(a.attachmentId)) {

            AttachmentThumbnailDownloadTask task = new AttachmentThumbnailDownloadTask(context, a,
                    owner, listener);
            task.setThumbnailSize(thumbnailSize);
            task.execute();
        }
    }

    /**
     * Skips creation when a regular file named .nomedia already exists. Otherwise createNewFile is
     * tried, and only an IOException is logged.
     */
    public static void createNoMediaFile(File dir) {
        File nomedia = new File(dir, ".nomedia");
        if (!(nomedia.exists() && nomedia.isFile())) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                MyLog.error(e);
            }
        }
    }

    public static boolean isSkippedId(long resId) {
        return skippedIds.contains(Long.valueOf(resId));
    }

    /**
     * Supplies an AttachmentProgressListener, so upload progress lands in the store keyed by the
     * attachment's id.
     */
    public static NetworkTaskInfo uploadAttachment(Context context, String[] receivers, Attachment a)
            throws IOException, JSONException {
        final ProgressListener listener = new AttachmentProgressListener(context, a);
        return uploadAttachment(context, receivers, a, listener);
    }

    public static NetworkTaskInfo uploadAttachment(Context context, String[] receivers, Attachment a,
            ProgressListener listener) throws IOException, JSONException {
        // Receivers are joined with commas: {"a","b"} gives "a,b".
        final String to = StringUtils.join((Object[]) receivers, ",");
        // a.title is used as the local file path to upload.
        final File file = new File(a.title);
        try {
            FileUploader uploader = new FileUploader(context, to);
            final String uid = XiaoMiAccount.getInstance(context).getUuid();
            final String url = String.format(NetworkEndpoints.mmsUploadUrl, uid);
            final String getUrl = String.format(NetworkEndpoints.mmsUploadMoreUrl, uid);

            // The media type derived from a.url decides, through MediaTypeChecker, whether the
            // uploader compresses the file.
            final int type = MediaTypes.getMediaType(a.url);
            final boolean upload = uploader.upload(url, getUrl, file, a.url, null, listener,
                    MediaTypeChecker.shouldCompress(type));
            if (upload) {
                // Combines the uploader's resource id, link and thumbnail link with the
                // attachment's url, size and height.
                return new NetworkTaskInfo(uploader.getResId(), uploader.getLink(), null, -1, a.url, a.size,
                        a.height, uploader.getThumbLink());
            }
        } catch (OutOfMemoryError e) {
            MyLog.error(e);
        }
        return null;
    }

    public static void removeSkippedId(long resId) {
        skippedIds.remove(resId);
    }

    /**
     * Removes the in-memory entry and the provider row. The id's decimal string is passed as the
     * delete's where clause, e.g. 17 gives "17".
     */
    public static void deleteProgress(Context context, Long threadId) {
        AttachmentManagerUtils.idMap.remove(threadId);
        context.getContentResolver().delete(AttachmentDownloadProvider.CONTENT_URI, String.valueOf(threadId),
                null);
    }

    /**
     * Each call issues a provider insert holding res_id and progress, while the in-memory map
     * keeps only the latest value for each id.
     */
    public static void saveProgress(Context context, Long threadId, long progress) {
        AttachmentManagerUtils.idMap.put(threadId, progress);
        ContentValues values = new ContentValues();
        values.put("res_id", threadId);
        values.put("progress", progress);
        context.getContentResolver().insert(AttachmentDownloadProvider.CONTENT_URI, values);
    }

    /**
     * Reads only the in-memory map that saveProgress and deleteProgress keep, never the provider.
     */
    public static boolean isDownloading(Long resId) {
        return AttachmentManagerUtils.containsId(resId);
    }

    public static long getProgress(Long resId) {
        return AttachmentManagerUtils.getValueById(resId);
    }

    /**
     * Same effect as deleteProgress for a Long key.
     */
    public static void deleteProgress2(Context context, Long threadId) {
        deleteProgress(context, threadId);
    }

    /**
     * The same dual write, keyed by owner name in nameIdMap. The provider row stores the owner
     * string under res_id, so ids and names share that column.
     */
    public static void saveProgress(Context context, String owner, long progress) {
        AttachmentManagerUtils.nameIdMap.put(owner, progress);
        ContentValues values = new ContentValues();
        values.put("res_id", owner);
        values.put("progress", progress);
        context.getContentResolver().insert(AttachmentDownloadProvider.CONTENT_URI, values);
    }

    /**
     * Reads only nameIdMap, never the provider.
     */
    public static boolean isDownloading(String owner) {
        return AttachmentManagerUtils.containsName(owner);
    }

    public static long getProgress(String owner) {
        return AttachmentManagerUtils.getValueByName(owner);
    }

    /**
     * Same effect as deleteProgress for an owner key.
     */
    public static void deleteProgress2(Context context, String owner) {
        deleteProgress(context, owner);
    }

    public static void deleteProgress(Context context, String owner) {
        AttachmentManagerUtils.nameIdMap.remove(owner);
        // The owner string itself is passed as the delete's where clause.
        context.getContentResolver().delete(AttachmentDownloadProvider.CONTENT_URI, owner, null);
    }

    /**
     * Forgets every transfer in progress: a checked download stops at its next block once its
     * resource has no progress entry, and no upload shows as running.
     */
    public static void cancelAll() {
        // Only the in-memory maps are cleared, and provider rows stay. Afterwards isDownloading
        // and getProgress report nothing, and the download guards below no longer block a restart.
        AttachmentManagerUtils.nameIdMap.clear();
        AttachmentManagerUtils.idMap.clear();
    }

    /**
     * thumbnail_diag is passed as both size bounds to the decoder. If decoding returns null
     * nothing is written; on success the JPEG is written at quality 100 and handed to
     * CommonUtils.scanMediaFile, and write errors are only logged.
     */
    public static void createThumbnail(Context context, String file, String thumbFile) {
        int diag = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_diag);
        Bitmap bitmap = CommonUtils.decodeScaledBitmap(file, diag, diag);
        if (bitmap != null) {
            try {
                FileOutputStream output = new FileOutputStream(thumbFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.close();
                CommonUtils.scanMediaFile(context, thumbFile);
            } catch (IOException e) {
                MyLog.error(e);
            }
        }
    }

    public static void downloadAttachment(final Context context, Attachment a, int type) {
        // The guard looks up a.thumbnail in nameIdMap, the map filled by saveProgress with an
        // owner key. While progress is recorded under that key, a second call starts nothing. a
        // must not be null.
        if (!AttachmentManagerUtils.nameIdMap.containsKey(a.thumbnail)) {
            new AttachmentDownloadTask(context, type, a, null).execute();
        }
    }

    public static void downloadAttachment(final Context context, Attachment a, int type,
            TransferListener lis) {
        // Unlike the other overloads, this one accepts a null attachment and then does nothing.
        if (a != null && !AttachmentManagerUtils.nameIdMap.containsKey(a.thumbnail)) {
            new AttachmentDownloadTask(context, type, a, lis).execute();
        }
    }

    public static void downloadAttachment(final Context context, Attachment a, int type,
            AttachmentDownloadTask.IPreAndPostExecute required) {
        // Same guard; the task gets the pre/post callbacks and no transfer listener. a must not be
        // null.
        if (!AttachmentManagerUtils.nameIdMap.containsKey(a.thumbnail)) {
            new AttachmentDownloadTask(context, type, a, null, required).execute();
        }
    }

}

/*
 * Downloads one attachment's media into a temp file in the media directory for its type, as a task
 * that SerializedAsyncTaskProcessor runs through process(). process() first runs the shared-type
 * path when MediaTypeChecker matches the type. It then runs the local path if the attachment
 * already carries a realLink, or the remote path otherwise, which gets its URL from resource info
 * or builds a signed file-get URL. Each path does nothing when AttachmentUtils reports the
 * resource already downloading or the stored attachment already has a title. When a path does
 * start work, it sets needsCleanup and zeroes the saved progress, and process() removes that
 * progress entry at the end. The transfer reports to a listener made for that path; the caller's
 * listener is used only when no URL can be found.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.PerfTestData;
import com.xiaomi.channel.sinasixin.SinaSixinManager;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * 自动下载任务
 *
 */
public class AutoDownloadTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    /**
     * Polling stops once the retry count exceeds this, so the remote path makes at most four
     * resource-info fetches.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Fixed at construction from whether realLink was non-empty; process() uses it to choose
     * downloadLocal over downloadRemote.
     */
    private final boolean hasLocalUrl;
    /**
     * Set to true by whichever path actually started work, after zeroing the progress; process()
     * then deletes the progress entry for resourceId. It is only ever set to true.
     */
    private boolean needsCleanup = false;
    final Context context;
    /**
     * The caller's listener, which may be null. It only receives onComplete when a path finds no
     * download URL; the transfer itself reports to a listener made for that path.
     */
    TransferListener callback;
    /**
     * Media type code. It selects the media directory and decides whether the shared path runs. In
     * downloadRemote, 10 means a signed file-get URL is built, and 3 gets the non-Wi-Fi URL
     * substitution.
     */
    final int type;
    final long attachmentId;
    final Attachment attachment;
    /**
     * Taken from the attachment's thumbnail field; it is the key for saved progress, for the
     * isDownloading checks and for the temp file name.
     */
    final String resourceId;
    /**
     * Length a finished temp file must have for the local and shared paths to skip the network and
     * report success straight away.
     */
    private final long expectedSize;

    /**
     * Same as the four-argument form with no listener, so a missing URL ends without any
     * notification.
     */
    public AutoDownloadTask(Context context, int type, Attachment attachment) {
        this(context, type, attachment, null);
    }

    /**
     * Copies id, size and thumbnail out of the attachment at construction, so the attachment must
     * be non-null.
     */
    public AutoDownloadTask(Context context, int type, Attachment attachment, TransferListener l) {
        this.context = context;
        this.type = type;
        callback = l;
        this.attachment = attachment;
        attachmentId = this.attachment.attachmentId;
        expectedSize = this.attachment.size;
        resourceId = attachment.thumbnail;
        hasLocalUrl = !TextUtils.isEmpty(attachment.realLink);
    }

    /**
     * Downloads from the realLink of the stored row (dbA), not of this.attachment. Nothing happens
     * when the resource is already downloading, the stored row is missing, or its title is already
     * set.
     */
    private void downloadLocal() {
        PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local");
        if (AttachmentUtils.isDownloading(resourceId)) {
            MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
        } else {
            final Attachment dbA = AttachmentUtils.getAttachment(attachmentId, context);
            // A non-empty title on the stored attachment counts as already done, so only timing is
            // logged.
            if (dbA != null && !TextUtils.isEmpty(dbA.title)) {
                MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
            } else if (dbA != null) {
                // marks that we need to cleanup.
                needsCleanup = true;
                // Progress for resourceId starts at 0; process() deletes this entry afterwards
                // because needsCleanup is now true.
                AttachmentUtils.saveProgress(context, resourceId, 0);
                File parentFile = null;
                parentFile = MediaTypes.getMediaDirectory(type);

                String url = dbA.realLink;
                MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                if (!TextUtils.isEmpty(url)) {
                    PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local");
                    // The temp name is toFileName(resourceId) plus ".tmp". All three paths build
                    // the same name, so a partial file left by an earlier attempt can be resumed
                    // or reused.
                    String tempName = CommonUtils.toFileName(resourceId) + ".tmp";
                    File tempFile = new File(parentFile, tempName);
                    // wait until the file is downloaded;
                    if (!TextUtils.isEmpty(this.attachment.getExtra())) {
                        // A non-empty extra names a download already running in
                        // DDXCDownloadThread. This call waits for it, and the temp file is then
                        // removed unless its length equals attachment.size, so a partial result is
                        // not taken as finished.
                        DDXCDownloadThread.joinDownload(this.attachment.getExtra());
                        //Check if the download task is successful.
                        if (tempFile.length() != this.attachment.size) {
                            //Download task is failed. Delete the file.
                            tempFile.delete();
                        }
                    }
                    MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                    // Inside this branch this local listener hides the callback field;
                    // RichMediaDownloadCallback gets the task, the temp file and the media
                    // directory.
                    TransferListener callback = new RichMediaDownloadCallback(this,
                            tempFile, parentFile);
                    // A complete temp file skips the network: with expectedSize 2048 and a
                    // 2048-byte temp file, onMessage(null) is called directly, as if the transfer
                    // had just ended.
                    if (tempFile.isFile() && tempFile.length() == expectedSize) {
                        callback.onMessage(null);
                    } else {
                        boolean canResume = false;
                        // Resume is asked for whenever any temp file exists, even an empty one.
                        canResume = tempFile.exists() && tempFile.isFile();
                        // Stored attachments marked not visible download with fallback turned off;
                        // visible ones download with fallback allowed.
                        if (dbA != null && !dbA.visible) {
                            HttpRequestHelper.downloadFileWithStrategy(context, resourceId, url,
                                    tempFile, callback, true, canResume, FallbackMode.NOT_USE_FALLBACK);
                        } else {
                            HttpRequestHelper.downloadFileWithStrategy(context, resourceId, url,
                                    tempFile, callback, true, canResume, FallbackMode.USE_FALLBACK);
                        }
                    }
                } else {
                    // The stored row has no realLink, so the caller's listener (the field, not the
                    // local one above) is told the work is complete, if one was given.
                    if (callback != null)
                        callback.onComplete();
                }
            }

        }
    }

    /**
     * Finds a URL for attachments that have no realLink. The skip rules match downloadLocal,
     * except that a missing stored row does not stop this path.
     */
    private void downloadRemote() {
        PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local");
        if (AttachmentUtils.isDownloading(resourceId)) {
            MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
        } else {
            final Attachment dbA = AttachmentUtils.getAttachment(attachmentId, context);
            if (dbA != null && !TextUtils.isEmpty(dbA.title)) {
                MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
            } else {
                // marks that we need to cleanup.
                needsCleanup = true;
                AttachmentUtils.saveProgress(context, resourceId, 0);
                MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));

                try {
                    NetworkTaskInfo info = null;
                    // Type 10 needs no resource info; every other type polls fetchResourceInfo.
                    if(type != 10){
                        int retries = 0;
                        while (true) {
                            PerfTestData
                                    .recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local");
                            // Each reply with port 1 adds one to retries. After the fourth such
                            // reply retries is 4, which exceeds MAX_RETRIES, so the loop ends with
                            // info still holding that last reply.
                            if (retries>MAX_RETRIES) {
                                MyLog.log(PerfTestData
                                        .getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                                break;
                            }
                            // Every fetch except the first waits 5 seconds first, since info is
                            // non-null only after a fetch returned something; an interruption is
                            // logged and the fetch still goes ahead.
                            if (info != null) {
                                try {
                                    Thread.sleep(5 * 1000);
                                } catch (InterruptedException e) {
                                    MyLog.log(PerfTestData
                                            .getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                                }
                            }
                            MyLog.log(PerfTestData
                                    .getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                            info = MediaTypes.fetchResourceInfo(this.context, resourceId);
                            // Port 1 is treated as not ready yet and fetched again; any other
                            // port, or a null reply, ends the polling.
                            if (info != null && info.port == 1) {
                                retries++;
                                // try again
                            } else {
                                break;
                            }
                        }
                    }

                    PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local");
                    File parentFile = null;
                    String url = null;
                    parentFile = MediaTypes.getMediaDirectory(type);
                    // For type 10 the URL is fileGetUrl plus resid, signed as a whole, and then
                    // key is appended, so the signature covers resid but not key.
                    if(type == 10){
                        Uri.Builder builder = (Uri.parse(CommonUtils.buildUrl(context,
                                NetworkEndpoints.fileGetUrl))).buildUpon();
                        builder.appendQueryParameter("resid", resourceId);
                        String key = MediaTypes
                                .signRequest(builder.build().toString());
                        builder.appendQueryParameter("key", key);
                        url = builder.build().toString();
                    } else if (info != null) {
                        url = info.path;
                        // For type 3 off Wi-Fi, info.token replaces the URL if present; with no
                        // token and port 3 the URL is cleared, so no download starts.
                        if (type == 3 && !CommonUtils.isWifi()) {
                            if (!TextUtils.isEmpty(info.token)) {
                                url = info.token;
                            } else if (info.port == 3) {
                                url = null;
                            }
                        }
                    }

                    MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                    if (!TextUtils.isEmpty(url)) {
                        PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local");
                        String tempName = CommonUtils.toFileName(resourceId) + ".tmp";
                        File tempFile = new File(parentFile, tempName);
                        MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_Local"));
                        // Unlike the other paths, this one never resumes and has no shortcut for a
                        // finished file; AudioDownloadCallback also receives info, which is null
                        // for type 10.
                        HttpRequestHelper.downloadFileFromUrl(context, resourceId, url,
                                tempFile, new AudioDownloadCallback(this, tempFile,
                                        parentFile, info), true, false);
                    } else {
                        // Reached when info was null for a type other than 10, or when the type-3
                        // rule cleared the URL.
                        if (callback != null)
                            callback.onComplete();
                    }
                }
                catch (MalformedURLException e) {
                    // Errors while building the URL or fetching are only logged; process() still
                    // deletes the progress entry afterwards.
                    MyLog.log(e);
                } catch (IOException e) {
                    MyLog.log(e);
                } catch (JSONException e) {
                    MyLog.log(e);
                }
            }
        }
    }

    /**
     * Builds the URL through SinaSixinManager from the stored thumbnail; apart from that it
     * mirrors downloadLocal, using FileDownloadCallback instead.
     */
    private void downloadShared() {
        if (!AttachmentUtils.isDownloading(resourceId)) {
            final Attachment dbA = AttachmentUtils.getAttachment(attachmentId, context);
            // Skipped when the stored attachment is missing, since dbA.thumbnail is needed below.
            if (dbA != null && TextUtils.isEmpty(dbA.title)) {
                // marks that we need to cleanup.
                needsCleanup = true;
                AttachmentUtils.saveProgress(context, resourceId, 0);

                File parentFile = null;
                String url = null;
                parentFile = MediaTypes.getMediaDirectory(type);
                url = SinaSixinManager.getInstance(context).buildAttachmentUrl(
                        dbA.thumbnail, context);

                if (!TextUtils.isEmpty(url)) {
                    String tempName = CommonUtils.toFileName(resourceId) + ".tmp";
                    File tempFile = new File(parentFile, tempName);
                    // wait until the file is downloaded;
                    if (!TextUtils.isEmpty(this.attachment.getExtra())) {
                        DDXCDownloadThread.joinDownload(this.attachment.getExtra());
                        //Check if the download task is successful.
                        if (tempFile.length() != this.attachment.size) {
                            //Download task is failed. Delete the file.
                            tempFile.delete();
                        }
                    }
                    TransferListener callback = new FileDownloadCallback(this,
                            tempFile, parentFile);
                    if (tempFile.isFile() && tempFile.length() == expectedSize) {
                        callback.onMessage(null);
                    } else {
                        boolean canResume = false;
                        canResume = tempFile.exists() && tempFile.isFile();
                        // Here only visible stored attachments start a download, with fallback
                        // turned off. For a hidden one whose temp file is incomplete, nothing
                        // starts and no listener is notified.
                        if (dbA != null && dbA.visible) {
                            HttpRequestHelper.downloadFileWithStrategy(context, resourceId, url,
                                    tempFile, callback, true, canResume, FallbackMode.NOT_USE_FALLBACK);
                        }
                    }
                } else {
                    // The built URL is empty, so the caller's listener gets onComplete, if one was
                    // given.
                    if (callback != null)
                        callback.onComplete();
                }
            }

        }
    }

    /**
     * Entry point called by the serial processor. For a shared type, downloadShared runs and then
     * the local or remote path runs too. The progress entry is removed only after both return, and
     * only if some path set needsCleanup.
     */
    @Override
    public void process() {
        PerfTestData.recordTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_E2E");
        if (MediaTypeChecker.isSharedType(type)) {
            downloadShared();
        }

        if (hasLocalUrl) {
            downloadLocal();
        } else {
            downloadRemote();
        }
        if (needsCleanup) {
            AttachmentUtils.deleteProgress(context, resourceId);
        }
        MyLog.log(PerfTestData.getTiming("LogTag_PerfCase_RichMeida_Download_RichMediaMessage_E2E"));
    }

}

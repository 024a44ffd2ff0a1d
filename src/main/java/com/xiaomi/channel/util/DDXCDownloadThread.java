/*
 * Keeps a static map from each upload's temporary id to the thread downloading it. The constructor
 * registers the thread, and run's finally removes it. Callers on other threads use that map:
 * getDownloadUrl reads the url, enqueue hands in the finished attachment and wakes the waiting
 * loop, and joinDownload blocks until run ends. run downloads in rounds. It stops when the file
 * reaches the attachment's size, after three rounds in a row with no new bytes, or on interrupt.
 * It then either renames the part file to the attachment's temp name or deletes it.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 边传边下: downloads a buddy's audio while it is still being recorded and uploaded. The buddy's
 * composing notice gives the upload's temporary id and download url; the file is fetched again
 * every interval, appending from the bytes already there, until the finished message (enqueued
 * with the same temporary id) tells its size. The file is then left under the temp name that
 * AutoDownloadTask resumes from.
 */
public class DDXCDownloadThread extends Thread {
    /**
     * The sender uploads a new block every four seconds.
     */
    private static final long INTERVAL_MS = 4000;
    /**
     * Rounds in a row without new bytes after which the sender is taken to have stopped.
     */
    private static final int MAX_IDLE_ROUNDS = 3;

    /**
     * A newer thread for the same temporary id replaces the older one's entry here.
     */
    private static final ConcurrentHashMap<String, DDXCDownloadThread> downloads = new ConcurrentHashMap<String, DDXCDownloadThread>();

    private final Context context;
    private final String type;
    private final String tmpId;
    private final String downUrl;
    /**
     * This field is volatile because enqueue sets it on another thread while run reads it outside
     * the lock.
     */
    private volatile Attachment attachment;

    public DDXCDownloadThread(Context context, String type, String tmpId, String downUrl) {
        this.context = context;
        this.type = type;
        this.tmpId = tmpId;
        this.downUrl = downUrl;
        // The thread is registered before start(), so getDownloadUrl and enqueue can find it as
        // soon as it is built.
        downloads.put(tmpId, this);
    }

    /**
     * The url of the download running for the upload's temporary id, or null when none runs.
     */
    public static String getDownloadUrl(String tmpId) {
        if (tmpId == null) {
            return null;
        }
        DDXCDownloadThread thread = downloads.get(tmpId);
        return thread == null ? null : thread.downUrl;
    }

    /**
     * Hands the finished message's attachment to the download of its temporary id, which then
     * knows the resource id and the size to stop at.
     */
    public static void enqueue(Attachment attachment) {
        // getExtra() carries the temporary id. When no download runs for that id, the attachment
        // is dropped.
        DDXCDownloadThread thread = downloads.get(attachment.getExtra());
        if (thread != null) {
            // This locks the same monitor that run waits on, so notifyAll wakes that wait.
            synchronized (thread) {
                thread.attachment = attachment;
                thread.notifyAll();
            }
        }
    }

    /**
     * Waits until the download of the temporary id ends; returns at once when none runs.
     */
    public static void joinDownload(String tmpId) {
        DDXCDownloadThread thread = downloads.get(tmpId);
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                MyLog.logException(e);
            }
        }
    }

    @Override
    public void run() {
        File partFile = new File(MediaTypes.getMediaDirectory(MediaTypes.getMediaType(type + "/")),
                CommonUtils.toFileName(tmpId) + ".tmp");
        try {
            int idleRounds = 0;
            while (true) {
                // The length before the round is kept so the round can tell whether new bytes
                // arrived.
                long before = partFile.length();
                HttpRequestHelper.downloadFileOnce(context, tmpId, downUrl, partFile, null, false, true);
                Attachment finished = attachment;
                // The download is complete once the file holds at least the announced size; for
                // example, a size of 12000 and a file of 12000 bytes ends the loop.
                if (finished != null && partFile.length() >= finished.size) {
                    break;
                }
                if (partFile.length() > before) {
                    idleRounds = 0;
                } else if (++idleRounds >= MAX_IDLE_ROUNDS) {
                    MyLog.info("ddxc download stops without new data, tmpid=" + tmpId);
                    break;
                }
                synchronized (this) {
                    // once the finished message is here the whole file is on the server, so the
                    // rest is fetched at once; until then the message wakes the thread up
                    if (attachment == null) {
                        try {
                            wait(INTERVAL_MS);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop and goes on to the rename or delete
                            // below.
                            break;
                        }
                    }
                }
            }
            // The attachment is read again because enqueue may have set it during the last round.
            Attachment finished = attachment;
            if (finished == null) {
                // Without a finished message there is no target name, so the partial file is
                // discarded.
                partFile.delete();
            } else {
                // The target's name comes from the attachment's thumbnail and the media type of
                // its url. partFile's name comes from tmpId and type.
                File tempFile = new File(MediaTypes.getMediaDirectory(MediaTypes.getMediaType(finished.url)),
                        CommonUtils.toFileName(finished.thumbnail) + ".tmp");
                // When the rename fails, the part file is deleted so nothing stays under the
                // temporary id.
                if (!partFile.renameTo(tempFile)) {
                    partFile.delete();
                }
                MyLog.info("ddxc download ends, tmpid=" + tmpId + ", size=" + tempFile.length() + "/" + finished.size);
            }
        } finally {
            // The two-argument remove removes the entry only while it maps to this thread, so a
            // newer download for the same id keeps its entry.
            downloads.remove(tmpId, this);
        }
    }
}

/*
 * A frame layout that plays, stops or downloads one audio attachment and shows its state with a
 * play/stop icon and a progress bar. setAttachment accepts only attachments whose URL maps to an
 * audio media type. When the title holds a local path, operateOnAttachment toggles playback
 * through the shared PlaybackManager. Otherwise it starts a download whose callback queues
 * playback. refreshState and updateState turn playback events into icon and progress changes.
 */
package com.xiaomi.channel.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.CrashReporter;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

public class SoundPlayLayout extends FrameLayout {
    public static int STATE_STOPPED = 0, STATE_PLAYING = 1;
    // the order in list passed when a layout stands alone
    public static final int DEFAULT_STATE = 0;
    
    public SoundPlayLayout(Context context) {
        super(context);
    }
    
    public SoundPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundPlayLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Codes 0, 3 and 6 show the play icon with progress hidden, and 1 and 5 show the stop icon
     * with progress hidden. Codes 2 and 4 show the stop icon with a visible determinate bar. Any
     * other code changes nothing.
     */
    private void updatePlayState(ImageView imageView, ProgressBar progress,
            AudioPlayEvent event, int order) {
        switch (event.state) {
            case 0:
                imageView.setImageResource(playIcon);
                progress.setVisibility(View.GONE);
                break;
            case 1:
                imageView.setImageResource(stopIcon);
                progress.setVisibility(View.GONE);
                break;
            case 2:
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                progress.setIndeterminate(false);
                imageView.setImageResource(stopIcon);
                break;
            case 3:
                imageView.setImageResource(playIcon);
                progress.setVisibility(View.GONE);
                break;
            case 4:
                progress.setVisibility(View.VISIBLE);
                // Position 1500 of duration 6000 gives 25. A zero duration shows 0 instead of
                // dividing.
                int percentage = event.duration != 0 ? event.position * 100 / event.duration : 0;
                progress.setProgress(percentage);
                progress.setIndeterminate(false);
                imageView.setImageResource(stopIcon);
                break;
            case 5:
                imageView.setImageResource(stopIcon);
                progress.setVisibility(View.GONE);
                break;
            case 6:
                imageView.setImageResource(playIcon);
                progress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Default icons. setIcons replaces them, and the change shows at the next state update.
     */
    private int playIcon = R.drawable.all_phonetics_play;
    private int stopIcon = R.drawable.all_phonetics_stop;
    
    /**
     * Needs a non-null attachment. While its thumbnail downloads, the view shows code 6. Otherwise
     * the view takes the player's status for the title path, and an empty title leaves it
     * unchanged.
     */
    public void refreshState(int orderInList) {        
        if (AttachmentUtils.isDownloading(attachment.thumbnail)) {
            updateState(new AudioPlayEvent(6), orderInList);
        } else {
            PlaybackManager player = PlaybackManager.getInstance(getContext());
            if (!TextUtils.isEmpty(attachment.title)) {
                updateState(player.getStatusFor(attachment.title), orderInList);
            }
        }
    }
    
    public void setIcons(int playIcon, int stopIcon) {
        this.playIcon = playIcon;
        this.stopIcon = stopIcon;
    }
    
    public void operateOnAttachment(long transientId, HandlerObserver callback, String sourcePath, boolean autoPlay) {
        // A positive id reloads the attachment. Otherwise the one set earlier is used.
        if(transientId > 0) {
            setAttachment(AttachmentUtils.getAttachmentByResId(transientId, getContext()));
        }
        MyLog.debug("operateOnAttachment is called. ");
        if(this.attachment == null) {
            MyLog.debug("the attachment is null.");
            return;
        }
        
        // A tap during the download only shows a wait toast, so no second download starts.
        if(AttachmentUtils.isDownloading(attachment.thumbnail)) {
            Toast.makeText(getContext(), R.string.wait_for_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        
        PlaybackManager player = PlaybackManager.getInstance(getContext());
        if (!TextUtils.isEmpty(attachment.title)) {
            MyLog.debug("path:" + attachment.title);
            player.clearQueue();
            // Tapping the current source acts as stop. For any other source, playback is stopped,
            // then this file is queued and started.
            if (player.isCurrentSource(attachment.title)) {
                player.stop();
            } else {
                if(player.isPlaying()) {
                    player.stop();
                }
                player.resume();
                player.addOrUpdateRequest(transientId, attachment.attachmentId, attachmentType, attachment.title, sourcePath, callback, autoPlay);
                player.playNext(); 
            }
        } else {
            // Play after download completed.
            AudioDownloadCallback downloadCallback = new AudioDownloadCallback(this, player, transientId, sourcePath, callback, autoPlay);
            
            // The storage checks run in this order. The first failing one shows its toast and
            // skips the download.
            if (CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(getContext(), R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
            } else if(CommonUtils.isSdCardUnmounted()) {
                Toast.makeText(getContext(), R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
            } else if(CommonUtils.isSdCardFull()) {
                Toast.makeText(getContext(), R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
            } else {
                MyLog.debug("begin to download the audio");
                AttachmentUtils.downloadAttachment(getContext(), this.attachment, this.attachmentType, downloadCallback);
                refreshState(STATE_PLAYING);
            }
        }
    }
  
    /**
     * Looks up the music_play and progress views on every call, so the layout must contain both
     * ids. A null event is ignored.
     */
    public void updateState(AudioPlayEvent event, int order) {        
        if (event != null) {
            ImageView imageView = (ImageView)findViewById(R.id.music_play);
            ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
            updatePlayState(imageView,  progress, event, order);
        }
    }
    
    /**
     * Null clears the attachment and sets its type to 0. A non-audio attachment is reported with
     * its id and URL and leaves the current one unchanged.
     */
    public void setAttachment(Attachment attachment) {
        if(attachment == null) {
            this.attachment = null;
            this.attachmentType = 0;
            return;
        }
        final int mimeType = MediaTypes.getMediaType(attachment.url);
        if(MediaTypeChecker.isAudioType(mimeType)) {
            this.attachment = attachment;
            this.attachmentType = mimeType;
        } else {
            try {
                // Throwing and catching at once gives the report a filled-in stack trace without
                // leaving the method.
                throw new IllegalArgumentException("the attachment is not of audio type");
            } catch (IllegalArgumentException ex) {
                CrashReporter.report(Thread.currentThread(), ex, 1, "id = " + attachment.attachmentId + ", mime_type = " + attachment.url);
            }
        }
    }
    
    Attachment attachment;
    /**
     * Media type code of the current attachment, handed to the player and the downloader.
     */
    int attachmentType;
}

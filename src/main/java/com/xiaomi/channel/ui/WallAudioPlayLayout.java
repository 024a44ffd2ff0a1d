/*
 * Compound view for a voice clip: a play/stop icon, a playback progress bar, a download spinner
 * and a length label. onFinishInflate looks up the child views, and every other method depends on
 * that. operateOnAttachment decides what a tap does: it plays or stops the file when a local path
 * is known, and starts a download otherwise. Both checks go through shared helpers,
 * AttachmentUtils and the singleton PlaybackManager. updatePlayState turns an AudioPlayEvent state
 * code into the visibility of the icon, the progress bar and the spinner. showAttachment sets the
 * initial look from the download and playback status.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

public class WallAudioPlayLayout extends LinearLayout {
    
    /**
     * These stay null until onFinishInflate. Calling updatePlayState before inflation finishes
     * would fail.
     */
    private ImageView playStatus;
    private ProgressBar playProgress;
    private ProgressBar downloadProgress;
    private TextView audioLength;

    public WallAudioPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Checks run in this order: a null attachment does nothing; a download already in progress
     * shows a toast; a non-empty title, used as the local file path, toggles playback after
     * storage checks; otherwise storage is checked and a download starts.
     */
    final void operateOnAttachment(Attachment attachment, HandlerObserver observer, 
			TransferListener listener) {
    	MyLog.debug("WallAudioPlayLayout's operateOnAttachment is called. ");
        if (attachment == null) {
        	MyLog.debug("the attachment is null.");
            return;
        }
        
        // The attachment's thumbnail field is the key passed to the download-progress check, here
        // and in showAttachment.
        boolean downloading = AttachmentUtils.isDownloading(attachment.thumbnail);
        if (downloading) {
            Toast.makeText(getContext(), R.string.wait_for_downloading, 
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!TextUtils.isEmpty(attachment.title)) {
        	// 文件已经存在的情况下
            if (CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(getContext(), R.string.sdcard_unavailable, 
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (CommonUtils.isSdCardUnmounted()) {
                Toast.makeText(getContext(), R.string.sdcard_unmounted_download_disabled,
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                MyLog.debug("path:" + attachment.title);
                PlaybackManager player = PlaybackManager.getInstance(getContext());
                String path = attachment.title;
                // Tapping the clip that is already the current source stops it, so one tap toggles
                // play and stop.
                boolean isCurrent = player.isCurrentSource(path);
                if (isCurrent) {
                    // 正在播放，点击后的动作为停止播放
                    player.stop();
                } else {
                    // 正在播放其他音频， 停止后播放这一段
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    // The request carrying the observer is registered before playNext, so the
                    // observer is in place when the observer's playback updates begin.
                    player.resume();
                    int mediaType = MediaTypes.getMediaType(attachment.url);
                    // 注册一个HandlerObserver，用于更新播放状态
                    player.addOrUpdateRequest(0L, attachment.attachmentId, mediaType, path, null, observer, false);
                    player.playNext();
                }
            }
        } else {
            if (CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(getContext(), R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
                return;
            } else if (CommonUtils.isSdCardUnmounted()) {
                Toast.makeText(getContext(), R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
                return;
            } else if (CommonUtils.isSdCardFull()) {
                Toast.makeText(getContext(), R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
                return;
            }
            MyLog.debug("WallAudioPlayLayout begin to download the audio");
            int mediaType = MediaTypes.getMediaType(attachment.url);
            AttachmentUtils.downloadAttachment(getContext(), attachment, 
                    mediaType, listener);
            // Switches straight to the download look (state 6) without waiting for the transfer
            // listener to report.
            AudioPlayEvent state = new AudioPlayEvent(6);
            updatePlayState(state);
            return;
        }
    }
    
    /**
     * A null event leaves the views as they are. States 0 and 3 show the play icon and reset
     * progress. States 1, 2 and 5 show the stop icon. State 4 also updates progress. State 6 hides
     * the icon and shows the download spinner. Any other value changes nothing.
     */
    public void updatePlayState(AudioPlayEvent state) {
        if (state == null) {
            return;
        }
        switch(state.state) {
        case 0:
        	playProgress.setIndeterminate(false);
        	playProgress.setProgress(0);
            playStatus.setImageDrawable(getResources().getDrawable(R.drawable.all_phonetics_play));
            playStatus.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            break;
        case 1:
        	playProgress.setIndeterminate(false);
            playStatus.setImageDrawable(getResources().getDrawable(R.drawable.all_phonetics_stop));
            playStatus.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            break;
        case 2:
        	playProgress.setIndeterminate(false);
        	playProgress.setProgress(0);
            playStatus.setImageDrawable(getResources().getDrawable(R.drawable.all_phonetics_stop));
            playStatus.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            break;
        case 3:
        	playProgress.setIndeterminate(false);
        	playProgress.setProgress(0);
            playStatus.setImageDrawable(getResources().getDrawable(R.drawable.all_phonetics_play));
            playStatus.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            break;
        case 4:
        	playProgress.setIndeterminate(false);
            playStatus.setImageDrawable(getResources().getDrawable(R.drawable.all_phonetics_stop));
            playStatus.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            // Skips the update when duration is zero, which avoids dividing by zero. Multiplying
            // first keeps integer precision: with max 100, position 1500 and duration 6000, 100 *
            // 1500 / 6000 = 25.
            if (state.duration != 0) {
                playProgress.setProgress(playProgress.getMax() * state.position / state.duration);
            }
            break;
        case 6:
        	playProgress.setIndeterminate(false);
        	playStatus.setVisibility(View.GONE);
        	playProgress.setProgress(0);
            downloadProgress.setVisibility(View.VISIBLE);
        	break;
        case 5:
        	playProgress.setIndeterminate(false);
            playStatus.setImageDrawable(getResources().getDrawable(R.drawable.all_phonetics_stop));
            playStatus.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            break;
        }
    }
    
    public void showAttachment(Attachment attachment) {
        // The attachment's height value is shown with a trailing double quote; for example, 12 is
        // displayed as 12".
        audioLength.setText(String.format("%d\"", attachment.height));
        boolean downloading = AttachmentUtils.isDownloading(attachment.thumbnail);
        if (downloading) {
            AudioPlayEvent state = new AudioPlayEvent(6);
            updatePlayState(state);
        } else {
            // 检查是否正在播放， 改变UI
            PlaybackManager player = PlaybackManager.getInstance(getContext());
            // The status is looked up by the same title path used for playback. If it comes back
            // null, updatePlayState leaves the views unchanged.
            AudioPlayEvent state = player.getStatusFor(attachment.title);
            updatePlayState(state);
        }
    }
    
    /**
     * The click listener keeps this view, the attachment, the observer and the transfer listener
     * for later taps. Calling this again replaces the earlier listener.
     */
    public void bindAttachment(Attachment attachment, HandlerObserver observer, 
            TransferListener listener) {
        setOnClickListener(new WallAudioPlayClickListener(this, attachment,
                observer, listener));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playStatus = (ImageView) findViewById(R.id.play_status);
        playProgress = (ProgressBar) findViewById(R.id.play_progress);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        audioLength = (TextView) findViewById(R.id.audio_len);
    }
}

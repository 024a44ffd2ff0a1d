/*
 * A chat bubble that plays a voice attachment. It downloads the attachment first when there is no
 * local file, and it widens or narrows itself step by step while playing in a list. A bind method
 * must run first: it looks up the child views, picks list mode or fixed width, and stores the
 * attachment. A click then goes to operateOnAttachment, which queues the file on the shared
 * PlaybackManager or starts a download. PlaybackManager events come back through a HandlerObserver
 * into updatePlayState, which swaps the play and stop icons and moves the progress bar. In list
 * mode, WidthAnimationHandler receives MSG_EXPAND and MSG_COLLAPSE to animate the width, using
 * widthStep and widthRemainder.
 */
package com.xiaomi.channel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.CrashReporter;
import com.xiaomi.channel.util.AttachmentManagerUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

public class ScaleableAudioPlayLayout extends LinearLayout {
    private static final int MSG_EXPAND = 0;
    private static final int MSG_COLLAPSE = 1;

    /**
     * Number of increments the width animation uses between initWidth and the expanded width.
     */
    private static final int WIDTH_STEPS = 5;
    
    /**
     * Doubles as the expand/collapse state in list mode: setting it true is paired with
     * MSG_EXPAND, setting it false with MSG_COLLAPSE.
     */
    private boolean autoReplay = true;
    /**
     * Set true when a tap or a visibility change stops playback; resetPlayState skips the
     * automatic expand while it is true.
     */
    private boolean playing = false;

    private final int maxWidth;
    private final int initWidth;
    
    private ImageView playStatusView;
    ProgressBar progressBar;
    private ProgressBar downloadProgressBar;
    private TextView audioLengthView;

    /**
     * Pixels added or removed per animation message, computed in bindWithProgress.
     */
    int widthStep;
    /**
     * Leftover pixels that widthStep does not divide evenly, so the animation can still land
     * exactly on the target width.
     */
    int widthRemainder;
    
    Attachment attachment;
    
    int audioType;
    
    private HandlerObserver audioPlayer;

    boolean inListMode;
    
    /**
     * While true, operateOnAttachment returns at once and ignores taps; bindWithProgress clears it
     * in list mode.
     */
    boolean downloading = false;
    private Context context;
    
    private OnPlayProgress playProgressListener;

    PlaybackManager audioPlayerController = null;

    /**
     * Creates the observer on first use and then reuses it, so play() always passes the same
     * AudioPlayUpdateHandler to the player.
     */
    private HandlerObserver getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new HandlerObserver(new AudioPlayUpdateHandler(this));
        }
            
        return audioPlayer;
    }

    /**
     * Only created in list mode; fixed-width binds leave it null.
     */
    private Handler handler = null;
    
    public ScaleableAudioPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        maxWidth = context.getResources().
                getDimensionPixelSize(R.dimen.scaleable_audio_play_layout_max_width);
        initWidth = context.getResources().
        getDimensionPixelSize(R.dimen.scaleable_audio_play_layout_init_width);
        // In the layout editor no PlaybackManager is fetched, so the controller stays null there.
        if (!isInEditMode()) {
            audioPlayerController = PlaybackManager.getInstance(getContext());
        }
    }
    
    /**
     * The checks run in order: a null attachment, an unavailable SD card, disabled SD downloads
     * and an attachment already downloading through AttachmentManagerUtils each end the call
     * early. A non-empty title is treated as the local file and toggles playback; an empty title
     * starts a download, unless the SD card is full.
     */
    public void operateOnAttachment(long registedTime, final Attachment attachment, HandlerObserver observer, 
            String src, boolean openLM) {
        MyLog.info("ScaleableAudioPlayLayout's operateOnAttachment is called. ");
        
        if (attachment == null) {
            MyLog.info("the attachment is null.");
            return;
        }
        
        if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(getContext(), R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (CommonUtils.isSdcardDownloadDisabled()) {
            Toast.makeText(getContext(), R.string.sdcard_unmounted_download_disabled, 
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (AttachmentManagerUtils.nameIdMap.containsKey(attachment.thumbnail)) {
            Toast.makeText(getContext(), R.string.wait_for_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Also drops repeated taps while this view's own download flag is set.
        if (downloading) {
            return;
        }
        
        if (!TextUtils.isEmpty(attachment.title)) {
            MyLog.info("path:" + attachment.title);
            
            // In list mode each tap flips the width state, unless a download is showing. Example:
            // autoReplay true → false sends MSG_COLLAPSE, and the next tap sends MSG_EXPAND.
            if (inListMode && !downloading && downloadProgressBar.getVisibility() != View.VISIBLE) {
                autoReplay = !autoReplay;
                if (autoReplay) {
                    handler.sendEmptyMessage(MSG_EXPAND);
                } else {
                    handler.sendEmptyMessage(MSG_COLLAPSE);
                }
            }
            
            // The queue is cleared before deciding, so a tap never leaves earlier requests waiting
            // behind this one.
            audioPlayerController.clearQueue();
            
            // Tapping the clip that is already the current source stops it instead of restarting
            // it.
            if (audioPlayerController.isCurrentSource(attachment.title)) {
                audioPlayerController.stop();
                playing = true;
            } else {
                // Any other clip that is playing is stopped first, then this one is queued and
                // started with playNext.
                if (audioPlayerController.isPlaying()) {
                    audioPlayerController.stop();
                    playing = true;
                }
                audioPlayerController.resume();
                audioPlayerController.addOrUpdateRequest(registedTime, attachment.attachmentId, 
                        audioType, attachment.title, src, observer, openLM);
                audioPlayerController.playNext();
                playing = false;
            }
        } else {            
            // The callback keeps the same time, source, observer and flag, so playback can start
            // with them once the file has arrived.
            AudioDownloadCallback callback = new AudioDownloadCallback(this, registedTime, src, observer, openLM);
            if (CommonUtils.isSdCardFull()) {
                Toast.makeText(getContext(), R.string.sdcard_is_full,
                        Toast.LENGTH_SHORT).show();
            } else {
                MyLog.info("begin to download the audio");
                AttachmentUtils.downloadAttachment(getContext(), attachment, audioType, callback);
                Toast.makeText(getContext(), R.string.wait_for_downloading, Toast.LENGTH_SHORT).show();
            }
        }
    } 

    public Attachment getAttachment() {
        return attachment;
    }
    
    private int playIconRes = R.drawable.all_phonetics_play;
    
    private int stopIconRes = R.drawable.all_phonetics_stop;
    
    public void setIcons(int playIconRes, int stopIconRes) {
        this.playIconRes = playIconRes;
        this.stopIconRes = stopIconRes;
    }
    
    /**
     * When playing is stopped, reset the playing haed icon to the play one
     */
    private void resetPlayState() {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        
        playStatusView.setImageResource(playIconRes);
        playStatusView.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.GONE);
        
        if (inListMode && !autoReplay && !playing && !downloading) {
            progressBar.setVisibility(View.GONE);
            audioLengthView.setVisibility(View.GONE);
            
            autoReplay = true;
            handler.sendEmptyMessage(MSG_EXPAND);
        }
    }
    
    public void updatePlayState(AudioPlayEvent APEvent) {
        // The progress bar and length label are made visible before the null check, so even a null
        // event reveals them.
        progressBar.setVisibility(VISIBLE);
        audioLengthView.setVisibility(VISIBLE);
        
        if (APEvent == null) {
            return;
        }
        // Each state number picks its icons and progress display; only state 2 notifies
        // playProgressListener, and state 3 goes through resetPlayState.
        switch (APEvent.state) {
            case 0:
            {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                
                playStatusView.setImageResource(playIconRes);
                playStatusView.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                
                // Same idle handling as resetPlayState, except that the playing flag is not
                // checked here.
                if (inListMode && !autoReplay && !downloading) {
                    progressBar.setVisibility(View.GONE);
                    audioLengthView.setVisibility(View.GONE);
                    
                    autoReplay = true;
                    handler.sendEmptyMessage(MSG_EXPAND);
                }
                break;
            }
            case 1:
            {
                progressBar.setIndeterminate(false);
                
                
                playStatusView.setImageResource(stopIconRes);
                playStatusView.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                break;
            }
            case 2:
            {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                
                playStatusView.setImageResource(stopIconRes);
                playStatusView.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                
                if (playProgressListener != null) {
                    playProgressListener.onPlayStopped();
                }
                
                break;
            }
            case 3:
            {
                resetPlayState();
                break;
            }
            case 4:
            {
                // Progress is drawn only while this bubble's file is still the current source;
                // otherwise the event is for another clip and the view goes back to idle.
                if (PlaybackManager.getInstance(context.getApplicationContext()).isCurrentSource(attachment.title)) {
                    progressBar.setIndeterminate(false);
                    
                    playStatusView.setImageResource(stopIconRes);
                    playStatusView.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.GONE);
                    
                    // A zero duration is skipped, which avoids dividing by zero. Example: max 100,
                    // position 3000, duration 12000 gives progress 25.
                    if (APEvent.duration != 0) {
                        progressBar.setProgress((progressBar.getMax() * APEvent.position) / APEvent.duration);
                    }
                } else {
                    resetPlayState();
                }
                break;
            }
            case 5:
            {
                progressBar.setIndeterminate(false);
                
                playStatusView.setImageResource(stopIconRes);
                playStatusView.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                break;
            }
            case 6:
            {
                progressBar.setIndeterminate(false);
                
                playStatusView.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }        
    }
    
    /**
     * A null attachment clears the field and sets the type to 0. A non-audio attachment is
     * reported to CrashReporter and the previous attachment and type stay in place. An audio
     * attachment is stored, and the length label shows its height value followed by a double
     * quote, e.g. 7 becomes 7".
     */
    public void setAttachment(Attachment attachment) {
        if (attachment == null) {
            this.attachment = null;
            audioType = 0;
        } else {
            int audioType = MediaTypes.getMediaType(attachment.url);
            if (!MediaTypeChecker.isAudio(audioType)) {
                try {
                    throw new IllegalArgumentException("the attachment is not of audio type");
                } catch (IllegalArgumentException e) {
                    CrashReporter.report(Thread.currentThread(), e, 1, 
                            "id = " + attachment.attachmentId + ", mime_type = " + attachment.url);
                }
            } else {
                this.attachment = attachment;
                this.audioType = audioType;
                audioLengthView.setText(String.format("%d\"", this.attachment.height));
            }
            
        }
    }
    
    /**
     * Every overload ends in bindWithProgress: only this one passes layout params and so gives a
     * fixed width, while the others use list mode with the given or maximum width.
     */
    public void bindToLayout(ViewGroup.LayoutParams lp, Attachment attachment) {
        bindWithProgress(lp, attachment, maxWidth, null);
    }

    public void bindWithWidth(Attachment attachment, int w) {
        bindWithProgress(null, attachment, w, null);
    }

    public void bindWithWidth(Attachment attachment, int w, OnPlayProgress pp) {
        bindWithProgress(null, attachment, w, pp);
    }
    
    public void bindWithProgress(Attachment attachment, OnPlayProgress pp) {
        bindWithProgress(null, attachment, maxWidth, pp);
    }

    public void bindToMaxWidth(Attachment attachment) {
        bindWithProgress(null, attachment, maxWidth, null);
    }
    
    /**
     * Must run before any playback method, because it fills the view fields that those methods
     * read.
     */
    public void bindWithProgress(ViewGroup.LayoutParams lp, Attachment attachment, int w, 
            OnPlayProgress pp) {
        autoReplay = true;
        playProgressListener = pp;
        
        playStatusView = (ImageView) findViewById(R.id.play_status);
        progressBar = (ProgressBar) findViewById(R.id.play_progress);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        audioLengthView = (TextView) findViewById(R.id.audio_len);
        
        // With layout params the bubble keeps the given width, never animates and always shows its
        // progress bar and length label.
        if (lp != null) {
            inListMode = false;

            ViewGroup.LayoutParams wlp = getLayoutParams();
            wlp.width = lp.width;
            setLayoutParams(wlp);
            
            progressBar.setVisibility(VISIBLE);
            audioLengthView.setVisibility(VISIBLE);
        } else {
            inListMode = true;
            downloading = false;
            playing = false;
            if (handler != null) {
                handler = null;
            }
            
            // A new handler on every bind; the old one is only dropped, so messages it already
            // holds are not removed here.
            handler = new WidthAnimationHandler(this);
            
            // A requested width not above initWidth falls back to maxWidth, both for the expand
            // target here and for the shrink distance below.
            int expandWidth = w > initWidth ? w : maxWidth;
            // E.g. expandWidth 300, initWidth 100 gives a step of 40. If the difference is under 5
            // the step is 0 and the remainder below takes the whole difference.
            widthStep = (expandWidth - initWidth) / WIDTH_STEPS;
            int shrinkWidth = w <= initWidth ? maxWidth : w;
            // Example: initWidth 100 and w 303 give a step of (303 − 100) / 5 = 40 and a remainder
            // of 203 % 40 = 3.
            widthRemainder = widthStep == 0 ? (shrinkWidth - initWidth)
                    : (shrinkWidth - initWidth) % widthStep; 
        }
        
        setAttachment(attachment);
        
        // Any tap on the bubble goes through ScaleableAudioPlayClickListener.
        setOnClickListener(new ScaleableAudioPlayClickListener(this));
    }
    
    /**
     * In list mode it snaps back to initWidth, hides progress and length, and removes any pending
     * expand or collapse messages; in fixed mode it only restores the icons and keeps progress
     * visible.
     */
    public void resetView() {
        playStatusView.setImageResource(playIconRes);
        playStatusView.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.GONE);
        
        if (inListMode) {
            ViewGroup.LayoutParams wlp = getLayoutParams();
            wlp.width = initWidth;
            setLayoutParams(wlp);
            autoReplay = true;
            
            progressBar.setVisibility(View.GONE);
            audioLengthView.setVisibility(View.GONE);
            
            handler.removeMessages(MSG_EXPAND);
            handler.removeMessages(MSG_COLLAPSE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            audioLengthView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only acts when the view is hidden while ConversationListActivity reports itself resumed;
        // it stops this clip if it is the current source, then resets the view.
        if (visibility != VISIBLE && attachment != null && ConversationListActivity.sResumed) {
            if (audioPlayerController.isCurrentSource(attachment.title)) {
                audioPlayerController.stop();
                playing = true;
            }
            resetView();
        }
    }

    /**
     * Stops the player if it is playing this layout's attachment and returns the view to its idle
     * look.
     */
    public void stop() {
        if (attachment != null && audioPlayerController.isCurrentSource(attachment.title)) {
            audioPlayerController.stop();
        }
        resetView();
    }

    private ScalebleAudioClickListener clickListener;
    
    public void setClickListener(ScalebleAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    /**
     * The click listener is told first. An attachment with no local title but a positive id is
     * then reloaded from WifiMessage$Sms, in case it now has a file. The play request passes time
     * 0, no source and the shared observer.
     */
    public void play() {
        if (clickListener != null) {
            clickListener.onAudioClicked();
        }
        if (attachment != null) {
            if (TextUtils.isEmpty(attachment.title) && attachment.attachmentId > 0) {
                attachment = WifiMessage$Sms.getAttachmentById(attachment.attachmentId, context);
            }
            operateOnAttachment(0, attachment, getAudioPlayer(), null, false);
        }
    }

    public interface OnPlayProgress {
    	public abstract void onPlayStopped();
    }

    public interface ScalebleAudioClickListener {
    	public abstract void onAudioClicked();
    }
}

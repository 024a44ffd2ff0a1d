/*
 * Shows and controls local playback of an audio file. updateState maps the numeric state of an
 * AudioPlayEvent onto a play or stop icon and a progress bar. playFile refuses with a toast when
 * audio is busy or unavailable. If the manager is already on the same file, playFile stops the
 * manager; otherwise it stops any current session and starts the file with the given observer.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

public class AudioLocalPlayLayout extends FrameLayout {
    private ProgressBar progressBar;
    private ImageView iconView;
    
    public AudioLocalPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void updateState(AudioPlayEvent event) {
        // The views are looked up on every call, so these fields stay null until the first
        // updateState, and both child ids must exist in this layout.
        progressBar = (ProgressBar) this.findViewById(DrawableIds.playProgress);
        iconView = (ImageView) this.findViewById(DrawableIds.playIcon);
        
        switch (event.state) {
        case 0:
            iconView.setImageResource(AudioDrawableIds.audioPlayIcon);
            progressBar.setVisibility(View.GONE);
            break;
        case 1:
            iconView.setImageResource(AudioDrawableIds.audioPlayIcon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            break;
        case 2:
            iconView.setImageResource(AudioDrawableIds.audioStopIcon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            break;
        case 3:
            iconView.setImageResource(AudioDrawableIds.audioPlayIcon);
            progressBar.setVisibility(View.GONE);
            break;
        case 4:
            iconView.setImageResource(AudioDrawableIds.audioStopIcon);
            int progress = 0;
            // A zero duration leaves the bar at 0. The multiplication comes first, so with max
            // 100, position 3000 and duration 12000 the bar gets 100*3000/12000 = 25. This state
            // leaves the bar's visibility as it was.
            if (event.duration != 0)
                progress = progressBar.getMax() * event.position / event.duration;
            progressBar.setProgress(progress);
            break;
        case 5:
            iconView.setImageResource(AudioDrawableIds.audioPlayIcon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            break;
        case 6:
            CommonUtils.debugAssert(false);
            break;
        default:
        }
    }

    public void playFile(String path, HandlerObserver observer) {
        if (CommonUtils.isAudioBusy()) {
            Toast.makeText(getContext(), StringIds.audioBusy, Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isAudioUnavailable()) {
            Toast.makeText(getContext(), StringIds.audioUnavailable, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(path);
            // A path that is not an existing regular file is ignored, with no message.
            if (file.isFile()) {
                SpxAudioManager manager = SpxAudioManager.getInstance(getContext());
                if (manager.isPlayingFile(file.getAbsolutePath())) {
                    manager.stopRecording();
                } else {
                    if (manager.isRecording()) {
                        manager.stopRecording();
                        manager.startRecording(file, observer);
                    } else {
                        manager.startRecording(file, observer);
                    }
                }
            }
        }
    }

}

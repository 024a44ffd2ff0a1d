package com.xiaomi.channel.common.audio;

import com.xiaomi.channel_mface.R;

/**
 * Drawable resource ids of the audio controls.
 */
public final class AudioDrawableIds {
    public static final int audioPlayIcon = R.drawable.audio_play_icon;
    public static final int audioStopIcon = R.drawable.audio_stop_icon;
}

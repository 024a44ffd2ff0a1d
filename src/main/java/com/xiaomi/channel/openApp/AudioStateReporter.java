/*
 * Turns audio player events into status lists for the page, tagged with pluginName and id, and
 * sends them through OpenAppBridge.sendStatusIntent. Each event reads the current state from the
 * AudioPlayer singleton rather than from the event argument. State codes 3, 2, 6 and 4 map to
 * stop, play, downloading and processing, and other codes send nothing.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;

import java.util.ArrayList;
import java.util.List;

final class AudioStateReporter implements AudioEventListener {
    final Context context;
    final String pluginName;
    final String id;
    final String maxTime;

    AudioStateReporter(Context context, String pluginName, String id, String maxTime){
        this.context = context;
        this.pluginName = pluginName;
        this.id = id;
        this.maxTime = maxTime;
    }

    @Override
    public void onAudioStatus(AudioPlayEvent event) {
        AudioPlayEvent audioStatus = AudioPlayer.getInstance(context).getState();
        List<String> error = new ArrayList<String>();
        error.add(pluginName);
        error.add(id);
        if (audioStatus.state == 3) {
            error.add("stop");
            OpenAppBridge.sendStatusIntent(context, error);
        }
        else if (audioStatus.state == 2) {
            error.add("play");
            OpenAppBridge.sendStatusIntent(context, error);
        }
        else if (audioStatus.state == 6) {
            error.add("downloading");
            OpenAppBridge.sendStatusIntent(context, error);
        }
        else if (audioStatus.state == 4) {
            // Progress is reported only when maxTime is given. For example, position 30000,
            // duration 60000 and maxTime "100" yield 50.
            if(!TextUtils.isEmpty(maxTime)) {
                // scale the position to the page's time length and report only forward progress
                int time = (int)((double)audioStatus.position / (double)audioStatus.duration*Integer.parseInt(maxTime));
                // lastTimeLength is a static field on OpenAppBridge, so the threshold is shared
                // with other reporters and lasts between events. A value equal to the last one is
                // not re-sent.
                if (time > OpenAppBridge.lastTimeLength) {
                    OpenAppBridge.lastTimeLength = time;
                    error.add("processing");
                    error.add(String.valueOf(time));
                    OpenAppBridge.sendStatusIntent(context, error);
                }
            }
        }
    }
}

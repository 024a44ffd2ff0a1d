/*
 * Reacts to voice-recording lifecycle events by updating the pop message screen. Preparing shows
 * the pressed button look and a wait hint. Starting shows the amplitude ring and begins the volume
 * poll (message 4) and a 60-second countdown (message 2). Stopping restores the normal look and
 * drops pending countdown ticks. Finish and cancel both show the no-record toast.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.voice.VoiceSendTaskBase;
import com.xiaomi.channel_mface.R;

class PopMessageTalkCallback extends VoiceSendTaskBase {
    final PopMessageActivity activity;

    PopMessageTalkCallback(final PopMessageActivity activity, Context context, Handler handler, BuddyEntry buddy) {
        super(context, handler, buddy);
        this.activity = activity;
    }

    @Override
    public void onRecordStart() {
        activity.preparingView.setVisibility(View.GONE);
        activity.recorderRing.setVisibility(View.VISIBLE);
        activity.handler.sendEmptyMessage(4);

        // The handler lowers arg1 by one each second and stops recording when it reaches 0.
        Message countTick = activity.handler.obtainMessage();
        countTick.what = 2;
        countTick.arg1 = 60;
        activity.handler.sendMessage(countTick);
        activity.sayStatusText.setText(R.string.pls_talk);
        activity.adapter.stopAudio();

        activity.vibrator.vibrate(40);
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onRecordFinish() {
        activity.sendButton.setEnabled(PopMessageActivity.hasDraft());
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        activity.deleteRecording();
    }

    @Override
    public void onPrepareRecord() {
        // Paired with updateDraftFlag(false) in onRecordStop, so the flag is set only between
        // prepare and stop.
        activity.updateDraftFlag(true);
        activity.recordingView.setBackgroundResource(R.drawable.talk_pop_speak_button_bg_2);
        activity.talkMicImage.setImageResource(R.drawable.pop_talk_mic_pressed);
        activity.plsTalkText.setTextColor(activity.getResources().getColor(R.color.white));
        activity.recordingTagView.setVisibility(View.VISIBLE);
        activity.preparingView.setVisibility(View.VISIBLE);
        activity.sayStatusText.setText(R.string.pls_wait);
    }

    @Override
    public void onRecordCancel() {
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        activity.recordingTagView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordResume() {
        activity.sendButton.setEnabled(PopMessageActivity.hasDraft());
        activity.finishRecording();
    }

    @Override
    public void onRecordStop() {
        activity.updateDraftFlag(false);
        activity.recordingView.setBackgroundResource(R.drawable.talk_pop_speak_button_bg);
        activity.talkMicImage.setImageResource(R.drawable.pop_talk_mic_normal);
        activity.plsTalkText.setTextColor(activity.getResources().getColor(R.color.pls_talk_normal));
        activity.recordingTagView.setVisibility(View.GONE);
        // Removing pending message 2 ends the countdown. Otherwise a leftover tick could overwrite
        // the status text or stop a later recording when it reached 0.
        activity.handler.removeMessages(2);
        activity.sendButton.setEnabled(PopMessageActivity.hasDraft());
    }

    @Override
    public String getRecordFilePath() {
        String path = MediaTypes.getMediaDirectory(3).getPath();
        // The name is the day as yyyyMMdd, a dash, the current millisecond time and ".spx", placed
        // in the media directory that getMediaDirectory returns.
        String mediaName = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + "-" + System.currentTimeMillis() + ".spx";
        return CommonUtils.buildFilePath(path, mediaName);
    }
}

/*
 * Connects the voice recorder from VoiceSendTaskBase to the compose screen's recording panel.
 * setRecording starts or stops a recording. The overridden hooks drive the UI: onPrepareRecord
 * shows the panel in its wait state, and onRecordStart switches to the ring and posts messages 3
 * and 4. onRecordStop hides the panel and removes those messages, and onRecordResume ends the
 * recording on the activity and adapter side. Each recording goes to a new .spx file in media
 * directory 3.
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
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.voice.VoiceSendTaskBase;
import com.xiaomi.channel_mface.R;

class RecordListener extends VoiceSendTaskBase {

    final ComposeMessageActivity activity;

    public RecordListener(ComposeMessageActivity activity, Context contextParameter,
                          Handler handlerParameter, BuddyEntry buddyentryParameter) {
        super(contextParameter, handlerParameter, buddyentryParameter);
        this.activity = activity;
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        activity.recordingWaitView.setVisibility(View.GONE);
        activity.audioRecorderRing.setVisibility(View.VISIBLE);
        // Posts message 3, and then message 4 with arg1 = 60; onRecordStop removes both.
        activity.uiHandler.sendEmptyMessage(3);
        Message action = activity.uiHandler.obtainMessage();
        action.what = 4;
        action.arg1 = 60;
        activity.uiHandler.sendMessage(action);
        activity.recordingHintText.setText(R.string.pls_talk);
        // The adapter is told recording began. onRecordResume later calls onVoiceRecordEnd to
        // match this call.
        activity.messageAdapter.onVoiceRecordStart();
        // A 40 ms vibration marks the start of recording.
        activity.vibrator.vibrate(40L);
    }

    @Override
    public void onRecordCancel() {
        // Cancel hides the panel after the no-audio toast, unlike onRecordFinish, which shows the
        // same toast but leaves the panel as it is.
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        activity.recordingPanel.setVisibility(View.GONE);
    }

    @Override
    public void onRecordFinish() {
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPrepareRecord() {
        // Shows the panel in its waiting state; onRecordStart later hides the wait view and
        // shows the ring.
        MyLog.debug("start recording..");
        MiliaoStatistic.recordEvent(activity, 1019);
        activity.startRecordingAnimation();
        // The remove icon is hidden each time, so the panel always opens without it.
        activity.findViewById(R.id.remove_recording_imageview).setVisibility(View.GONE);
        activity.recordingPanel.setVisibility(View.VISIBLE);
        // The _2 background is set here, and onRecordStop restores the plain one.
        activity.recordingPanel.setBackgroundResource(R.drawable.dialogue_voice_bg_2);
        activity.recordingWaitView.setVisibility(View.VISIBLE);
        activity.audioRecorderRing.setVisibility(View.GONE);
        activity.recordingHintText.setText(R.string.pls_wait);
    }

    @Override
    public void onRecordResume() {
        activity.finishVoiceRecording();
        activity.messageAdapter.onVoiceRecordEnd();
        // Any pending adapter update is applied only after onVoiceRecordEnd, and only if the
        // adapter reports one.
        if (activity.messageAdapter.hasPendingUpdate()) {
            activity.messageAdapter.applyPendingUpdate();
        }
    }

    @Override
    public void onRecordStop() {
        activity.onRecordingStopped();
        activity.recordingPanel.setVisibility(View.GONE);
        activity.recordingPanel.setBackgroundResource(R.drawable.dialogue_voice_bg);
        // Removing messages 4 and 3 drops any still queued from onRecordStart, so they cannot be
        // handled after the panel is hidden.
        activity.uiHandler.removeMessages(4);
        activity.uiHandler.removeMessages(3);
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public String getRecordFilePath() {
        // The file name is the current date, then the current time in milliseconds, so each
        // recording gets its own path, for example "20240101-1704067200000.spx".
        return CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(3),
                new StringBuilder().append(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()).append("-").append(System.currentTimeMillis()).append(".spx").toString());
    }

    /**
     * Starts a recording into getRecordFilePath() when none runs, or ends the running one as a
     * normal finish.
     */
    public void setRecording(boolean recording) {
        if (recording) {
            // A start request is ignored while a recording runs or the recorder is not stopped, so
            // repeated calls do not restart it.
            if (!isRecording() && isStopped()) {
                startRecording(getRecordFilePath());
            }
        } else {
            stopRecording(false);
        }
    }
}

package com.xiaomi.channel.ui.bigGroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.voice.VoiceSendTaskBase;
import com.xiaomi.channel_mface.R;

/**
 * Voice send task for the group chat that drives the recording panel, its timers and the message
 * list through each stage of a recording.
 */
class VoiceRecordCallback extends VoiceSendTaskBase {
    final MucComposeMessageActivity activity;

    public VoiceRecordCallback(MucComposeMessageActivity mucComposeMessageActivity, Context context, Handler handler, BuddyEntry buddyEntry) {
        super(context, handler, buddyEntry);
        this.activity = mucComposeMessageActivity;
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        // 8 is View.GONE and 0 is View.VISIBLE: swaps the wait view for the talk view once
        // recording has begun.
        this.activity.recordingWaitView.setVisibility(8);
        this.activity.recordingTalkView.setVisibility(0);
        // Message 4 carries 60 in arg1; onRecordStop removes both message 3 and message 4, so
        // neither outlives the recording.
        this.activity.uiHandler.sendEmptyMessage(3);
        Message countdownMessage = this.activity.uiHandler.obtainMessage();
        countdownMessage.what = 4;
        countdownMessage.arg1 = 60;
        this.activity.uiHandler.sendMessage(countdownMessage);
        this.activity.recordingHintView.setText(R.string.pls_talk);
        this.activity.messageAdapter.pausePlaying();
        this.activity.vibrator.vibrate(40);
    }

    @Override
    public void onRecordCancel() {
        // 0 is Toast.LENGTH_SHORT. The panel opened in onPrepareRecord is hidden again, because
        // recording never started.
        Toast.makeText(this.activity, AudioCallUtils.getNoAudioRecordMessage(), 0).show();
        this.activity.recordingPanel.setVisibility(8);
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onRecordFinish() {
        Toast.makeText(this.activity, AudioCallUtils.getNoAudioRecordMessage(), 0).show();
    }

    @Override
    public void onPrepareRecord() {
        // Runs before onRecordStart: the panel opens in its wait state until the recorder
        // reports it has started.
        MyLog.debug("start recording..");
        MiliaoStatistic.recordAction(this.activity, 1019);
        this.activity.beforeRecord();
        this.activity.findViewById(R.id.remove_recording_imageview).setVisibility(8);
        this.activity.recordingPanel.setVisibility(0);
        this.activity.voiceButton.setBackgroundResource(R.drawable.dialogue_voice_button);
        this.activity.recordingWaitView.setVisibility(0);
        this.activity.recordingTalkView.setVisibility(8);
        this.activity.recordingHintView.setText(R.string.pls_wait);
    }

    @Override
    public void onRecordResume() {
        this.activity.afterRecord();
        this.activity.messageAdapter.resumePlaying();
        // Any playback that is still running is stopped once recording ends.
        if (this.activity.messageAdapter.isPlaying()) {
            this.activity.messageAdapter.stopPlaying();
        }
    }

    @Override
    public void onRecordStop() {
        // Undoes onPrepareRecord and onRecordStart: hides the panel, clears the button
        // background and drops messages 3 and 4.
        this.activity.clearRecordState();
        this.activity.recordingPanel.setVisibility(8);
        this.activity.voiceButton.setBackgroundResource(0);
        this.activity.uiHandler.removeMessages(4);
        this.activity.uiHandler.removeMessages(3);
    }

    /**
     * Called on release: a release in the cancel area tells the send thread to drop the recording.
     */
    public void finishRecording(boolean cancelled) {
        setCancelled(cancelled);
    }

    @Override
    public String getRecordFilePath() {
        // The name is built from the date and the current time in milliseconds, e.g.
        // "20240131-1706659200000.spx", so each recording gets its own path.
        return CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(3), DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + "-" + System.currentTimeMillis() + ".spx");
    }
}

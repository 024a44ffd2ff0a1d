/*
 * PPLSendTask subclass that connects a recording session's lifecycle callbacks to
 * PPLComposeActivity's views. onPrepareRecord shows the record panel in a waiting state.
 * onRecordStart switches to the volume meter and starts the ComposeHandler polling and countdown
 * loops. onRecordStop hides the panel and cancels both loops. The static
 * PPLComposeActivity.isRecording flag is set in onRecordStart and cleared in onRecordResume.
 */
package com.xiaomi.channel.ppl;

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
import com.xiaomi.channel_mface.R;

class ComposeVoiceCallSession extends PPLSendTask {
    final PPLComposeActivity activity;
    /**
     * True when the recording began from the bottom pop view rather than the speak button. It is
     * set in onPrepareRecord and read by onRecordResume and onRecordStop.
     */
    private boolean bottomPopVisible = false;

    public ComposeVoiceCallSession(PPLComposeActivity pplComposeActivity, Context context, Handler handler, BuddyEntry buddyEntry) {
        super(context, handler, buddyEntry);
        activity = pplComposeActivity;
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();

        // 2. 显示UI
        activity.vibrator.vibrate(40);
        PPLComposeActivity.isRecording = true;
        activity.waitingView.setVisibility(View.GONE);
        activity.volumeView.setVisibility(View.VISIBLE);

        // 3. 倒计时
        activity.handler.sendEmptyMessage(3);
        // Code 3, sent just above, starts the volume polling. This code 4 message with arg1 60
        // starts the countdown: ComposeHandler lowers arg1 once a second and stops the recording
        // when it reaches 0, about 60 seconds after start.
        Message msg = activity.handler.obtainMessage();
        msg.what = 4;
        msg.arg1 = 60;
        activity.handler.sendMessage(msg);
        activity.recordHintText.setText(R.string.pls_talk);
    }

    @Override
    public void onRecordCancel() {
        // Cancel and finish both show the no-audio toast, but only cancel also hides the record
        // panel.
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        activity.recordPanel.setVisibility(View.GONE);
    }

    @Override
    public void onRecordError() {
        // do nothing
    }

    @Override
    public void onRecordFinish() {
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPrepareRecord() {
        // Remembers which control started the recording so onRecordStop restores the same one.
        bottomPopVisible = activity.bottomPopView.getVisibility() == View.VISIBLE;

        if (bottomPopVisible) { //显示底部gif
            activity.bottomPopBg.setBackgroundResource(R.drawable.ppl_pop_bottom_bg_2);
        } else {
            activity.speakButton.setBackgroundResource(R.drawable.ppl_button_speak_2);
        }

        activity.prepareSendingUi();
        activity.tipView.setVisibility(View.GONE);
        activity.recordPanel.setVisibility(View.VISIBLE);
        activity.waitingView.setVisibility(View.VISIBLE);
        activity.volumeView.setVisibility(View.GONE);
        activity.recordHintText.setText(R.string.pls_wait);
    }

    @Override
    public void onRecordResume() {
        // Clears the flag set in onRecordStart and passes the activity the control that began the
        // recording, so it can restore that control.
        PPLComposeActivity.isRecording = false; //录音停止
        activity.onRecordingFinished(bottomPopVisible);
    }

    @Override
    public void onRecordStop() {
        if (bottomPopVisible) {
            activity.bottomPopBg.setBackgroundResource(R.drawable.ppl_pop_bottom_bg);
            activity.bottomPopView.setVisibility(View.GONE);
        } else {
            activity.speakButton.setBackgroundResource(0);
        }
        activity.recordPanel.setVisibility(View.GONE);
        // Removing the pending countdown and polling messages is what ends both loops, because
        // each loop re-posts itself.
        activity.handler.removeMessages(4);
        activity.handler.removeMessages(3);
    }

    @Override
    public String getRecordFilePath() {
        // Names the file by day plus the current time in millis, so each recording gets its own path.
        long now = System.currentTimeMillis();
        return CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(3),
                DateFormat.format("yyyyMMdd", now).toString() + "_" + now + ".spx");
    }
}

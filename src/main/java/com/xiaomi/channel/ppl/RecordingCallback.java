/*
 * AudioRecorder subclass that turns recorder lifecycle events into changes on the
 * profile-completion activity's views and handler. onPrepareRecord shows the waiting state.
 * onRecordStart hides it, starts the volume loop (message 0) and the 60-second countdown (message
 * 1), and vibrates for 40 ms. onRecordStop restores the button and removes both messages, which
 * ends both loops. Cancel and finish both show the no-audio toast, and finish also deletes the
 * record file.
 */
package com.xiaomi.channel.ppl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class RecordingCallback extends AudioRecorder {

    final PPLCompleteInfoActivity activity;

    RecordingCallback(PPLCompleteInfoActivity completeInfoActivity, Context context, Handler handler) {
        super(context, handler);
        this.activity = completeInfoActivity;
    }

    @Override
    public String getRecordFilePath() {
        String audioDirPath = MediaTypes.getMediaDirectory(3).getPath();
        // The name is the eight-digit date plus ".spx", so every recording made on the same day
        // gets the same path.
        String name = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()
                + ".spx";
        return CommonUtils.buildFilePath(audioDirPath, name);
    }

    @Override
    public void onRecordResume() {
        activity.finishRecording();
    }

    @Override
    public void onRecordStop() {
        // Padding is read before the background change because setting a new background drawable
        // can replace the view's padding; it is written back afterwards.
        int pl = this.activity.recordingButtonText.getPaddingLeft();
        int pr = this.activity.recordingButtonText.getPaddingRight();
        int pb = this.activity.recordingButtonText.getPaddingBottom();
        int pt = this.activity.recordingButtonText.getPaddingTop();
        this.activity.recordingButtonText.setBackgroundResource(
                R.drawable.all_button_65_yuan);
        this.activity.recordingButtonText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ppl_record_small, 0, 0, 0);
        this.activity.recordingButtonText.setPadding(pl, pt, pr, pb);
        this.activity.recordingTagView.setVisibility(View.GONE);
        // Both loops repost themselves, so without these removals the countdown would keep running
        // and stop the recorder again when it reaches 0.
        this.activity.handler.removeMessages(1);
        this.activity.handler.removeMessages(0);
    }

    @Override
    public void onRecordFinish() {
        Toast.makeText(this.activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        this.activity.deleteRecordFile();
    }

    @Override
    public void onRecordCancel() {
        Toast.makeText(this.activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        this.activity.recordingTagView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordStart() {
        this.activity.preparingView.setVisibility(View.GONE);
        this.activity.recorderRing.setVisibility(View.VISIBLE);
        // The volume loop starts at once, and the countdown starts at 60 seconds with its first
        // tick sent immediately.
        this.activity.handler.sendEmptyMessage(0);
        Message m = this.activity.handler.obtainMessage();
        m.what = 1;
        m.arg1 = 60;
        this.activity.handler.sendMessage(m);
        this.activity.promptText.setText(R.string.pls_talk);
        ((Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE))
                .vibrate(40);
    }

    @Override
    public void onPrepareRecord() {
        MyLog.info("start recording..");
        // Padding is kept across the background change, as in onRecordStop.
        int pl = this.activity.recordingButtonText.getPaddingLeft();
        int pr = this.activity.recordingButtonText.getPaddingRight();
        int pb = this.activity.recordingButtonText.getPaddingBottom();
        int pt = this.activity.recordingButtonText.getPaddingTop();
        this.activity.recordingButtonText.setBackgroundResource(
                R.drawable.all_button_65_yuan_2);
        this.activity.recordingButtonText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ppl_record_small, 0, 0, 0);
        this.activity.recordingButtonText.setPadding(pl, pt, pr, pb);
        this.activity.recordingTagView.setVisibility(View.VISIBLE);
        this.activity.preparingView.setVisibility(View.VISIBLE);
        // The remove icon and the ring stay hidden until onRecordStart shows the ring.
        this.activity.removeRecordingIcon.setVisibility(View.GONE);
        this.activity.recorderRing.setVisibility(View.GONE);
        this.activity.promptText.setText(R.string.pls_wait);
    }

    /**
     * Errors cause no change to the screen here.
     */
    @Override
    public void onRecordError() {
    }

}

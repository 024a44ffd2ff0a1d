/*
 * AudioRecorder subclass that routes the recorder's lifecycle callbacks to RemindActivity's views
 * and its uiHandler. onPrepareRecord restyles the button and shows the recording panel in its
 * waiting state. onRecordStart swaps the waiting view for the amplitude ring and starts the
 * handler's volume poll (message 0) and a 60-second countdown (message 1). onRecordStop restores
 * the button, hides the panel and removes both message loops. The callbacks use activity fields
 * directly, so those views and the handler must exist before recording begins.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class RemindRecordCallback extends AudioRecorder
{

    RemindRecordCallback(RemindActivity activity, Context context, Handler handler)
    {
        super(context, handler);
        this.activity = activity;
    }

    @Override
    public void onRecordStart()
    {
        // Visibility 8 is View.GONE and 0 is View.VISIBLE, so the waiting view is hidden and the
        // ring is shown.
        activity.preparingView.setVisibility(8);
        activity.recorderRing.setVisibility(0);
        activity.uiHandler.sendEmptyMessage(0);
        Message msg = activity.uiHandler.obtainMessage();
        msg.what = 1;
        // arg1 60 starts the countdown, which the handler lowers once a second, so recording is
        // stopped after about 60 seconds.
        msg.arg1 = 60;
        activity.uiHandler.sendMessage(msg);
        activity.recordHintText.setText(R.string.pls_talk);
        // A short 40 ms vibration marks the moment recording starts.
        Vibrator vibrator = (Vibrator)activity.getSystemService("vibrator");
        vibrator.vibrate(40L);
    }

    @Override
    public void onRecordCancel()
    {
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        activity.recordingPanel.setVisibility(8);
    }

    @Override
    public void onRecordError()
    {
    }

    @Override
    public void onRecordFinish()
    {
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
        // A finish shows the same no-audio toast as a cancel, then has the activity delete the
        // recording.
        activity.deleteRecording();
    }

    @Override
    public void onPrepareRecord()
    {
        MyLog.info("start recording..");
        activity.removeRecordingIcon.setVisibility(8);
        // Padding is read before setBackgroundResource and written back afterwards, because
        // setting a background drawable can replace the view's padding with the drawable's own.
        int left = activity.inputVoiceButton.getPaddingLeft();
        int right = activity.inputVoiceButton.getPaddingRight();
        int bottom = activity.inputVoiceButton.getPaddingBottom();
        int top = activity.inputVoiceButton.getPaddingTop();
        activity.inputVoiceButton.setBackgroundResource(R.drawable.all_button_65_yuan_2);
        activity.inputVoiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_mic_pressed, 0, 0, 0);
        activity.inputVoiceButton.setTextColor(activity.getResources().getColor(R.color.white));
        activity.inputVoiceButton.setPadding(left, top, right, bottom);
        activity.recordingPanel.setVisibility(0);
        activity.preparingView.setVisibility(0);
        activity.recorderRing.setVisibility(8);
        activity.recordHintText.setText(R.string.pls_wait);
    }

    @Override
    public void onRecordResume()
    {
        activity.finishRecording();
    }

    @Override
    public void onRecordStop()
    {
        int left = activity.inputVoiceButton.getPaddingLeft();
        int right = activity.inputVoiceButton.getPaddingRight();
        int bottom = activity.inputVoiceButton.getPaddingBottom();
        int top = activity.inputVoiceButton.getPaddingTop();
        activity.inputVoiceButton.setBackgroundResource(R.drawable.remind_button_normal);
        activity.inputVoiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_mic_normal, 0, 0, 0);
        activity.inputVoiceButton.setTextColor(activity.getResources().getColor(R.color.black_75_transparent));
        activity.inputVoiceButton.setPadding(left, top, right, bottom);
        activity.recordingPanel.setVisibility(8);
        // Removing both message codes ends the countdown and the volume poll, so neither keeps
        // touching the views after recording stops.
        activity.uiHandler.removeMessages(1);
        activity.uiHandler.removeMessages(0);
    }

    @Override
    public String getRecordFilePath()
    {
        // The file name is the current date, then the current time in milliseconds, plus ".spx",
        // for example "20240101-1704067200000.spx", so each recording gets its own path.
        return CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(3), (new StringBuilder()).append(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()).append("-").append(System.currentTimeMillis()).append(".spx").toString());
    }

    final RemindActivity activity;
}

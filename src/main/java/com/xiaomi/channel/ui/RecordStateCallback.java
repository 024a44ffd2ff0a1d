/*
 * Connects the recorder's lifecycle callbacks to the audio record screen. onPrepareRecord switches
 * the hold button to its pressed look and shows the preparing view. onRecordStart swaps in the
 * volume ring, sends messages 0 and 1 to the activity's handler, sets the talk hint and vibrates.
 * onRecordStop restores the button, removes those messages unless skipDescription is set, and
 * hides the recording view. getRecordFilePath names the file to record into.
 */
package com.xiaomi.channel.ui;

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
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class RecordStateCallback extends AudioRecorder {
    final AudioRecordActivity activity;

    RecordStateCallback(AudioRecordActivity activity, Context context,
            Handler handler) {

        super(context, handler);
        this.activity = activity;
    }

    @Override
    public void onRecordStart() {
        activity.preparingView.setVisibility(View.GONE);
        activity.recorderRing.setVisibility(View.VISIBLE);
        // Message 0 goes out at once, and message 1 carries its starting value in arg1.
        activity.handler.sendEmptyMessage(0);
        // start the 60 second countdown
        Message m = activity.handler.obtainMessage();
        m.what = 1;
        m.arg1 = 60;
        activity.handler.sendMessage(m);
        activity.hintText.setText(R.string.pls_talk);
        Vibrator vibrator = (Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE);
        // A 40-millisecond vibration marks that recording has begun.
        vibrator.vibrate(40L);
    }

    @Override
    public void onRecordCancel() {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), 0)
                .show();
        activity.recordingView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onRecordFinish() {
        Toast.makeText(activity, AudioCallUtils.getNoAudioRecordMessage(), 0)
                .show();
    }

    @Override
    public void onPrepareRecord() {
        activity.removeImage.setVisibility(View.GONE);
        // Setting a background resource can replace the view's padding with the drawable's, so the
        // four paddings are read first and restored afterwards.
        int paddingLeft = activity.holdButton.getPaddingLeft();
        int paddingRight = activity.holdButton.getPaddingRight();
        int paddingBottom = activity.holdButton.getPaddingBottom();
        int paddingTop = activity.holdButton.getPaddingTop();
        activity.holdButton
                .setBackgroundResource(R.drawable.all_button_65_yuan_2);
        activity.holdButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.audio_record_btn_02, 0, 0, 0);
        activity.holdButton.setTextColor(activity.getResources().getColor(
                R.color.white));
        activity.holdButton.setPadding(paddingLeft, paddingTop, paddingRight,
                paddingBottom);
        activity.recordingView.setVisibility(View.VISIBLE);
        // The preparing view is shown and the ring hidden until onRecordStart swaps them.
        activity.preparingView.setVisibility(View.VISIBLE);
        activity.recorderRing.setVisibility(View.GONE);
        activity.hintText.setText(R.string.pls_wait);
    }

    @Override
    public void onRecordResume() {
        activity.onRecordFinished();
    }

    @Override
    public void onRecordStop() {
        // Same padding save and restore as in onPrepareRecord, around switching the button back to
        // its idle look.
        int paddingLeft = activity.holdButton.getPaddingLeft();
        int paddingRight = activity.holdButton.getPaddingRight();
        int paddingBottom = activity.holdButton.getPaddingBottom();
        int paddingTop = activity.holdButton.getPaddingTop();
        activity.holdButton.setBackgroundResource(R.drawable.audio_record_btn_bkg_01);
        activity.holdButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.audio_record_btn_01, 0, 0, 0);
        activity.holdButton.setTextColor(activity.getResources().getColor(
                R.color.black_75_transparent));
        activity.holdButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // When skipDescription is set, handler messages 0 and 1 stay queued.
        if (!activity.skipDescription) {
            activity.handler.removeMessages(1);
            activity.handler.removeMessages(0);
        }

        activity.recordingView.setVisibility(View.GONE);
    }

    @Override
    public String getRecordFilePath() {
        // The file name is the date, then the current time in milliseconds, so each recording gets
        // its own path.
        return CommonUtils.buildFilePath(
                MediaTypes.getMediaDirectory(3),
                (new StringBuilder())
                        .append(DateFormat.format("yyyyMMdd",
                                System.currentTimeMillis()).toString())
                        .append("-").append(System.currentTimeMillis())
                        .append(".spx").toString());
    }
}

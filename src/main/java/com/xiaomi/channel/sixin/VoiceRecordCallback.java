package com.xiaomi.channel.sixin;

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
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel.voice.VoiceUploadTaskBase;
import com.xiaomi.channel_mface.R;

/**
 * Drives the compose screen's recording panel from the recorder's lifecycle callbacks.
 */
class VoiceRecordCallback
  extends VoiceUploadTaskBase
{
  final SixinComposeActivity activity;
  
  public VoiceRecordCallback(SixinComposeActivity activity, Context context, Handler handler, BuddyEntry buddy)
  {
    super(context, handler, buddy);
    this.activity = activity;
  }
  
  @Override
  public void onPrepareRecord()
  {
    MyLog.info("start recording..");
    MiliaoStatistic.recordAction(this.activity, 1019);
    this.activity.prepareRecording();
    // Until recording starts, only the wait view and hint are shown.
    this.activity.findViewById(R.id.remove_recording_imageview).setVisibility(View.GONE);
    this.activity.recordingPanel.setVisibility(View.VISIBLE);
    this.activity.voiceBackgroundView.setBackgroundResource(R.drawable.dialogue_voice_bg_2);
    this.activity.recordingWaitView.setVisibility(View.VISIBLE);
    this.activity.recordingVolumeView.setVisibility(View.GONE);
    this.activity.recordingHintView.setText(R.string.pls_wait);
  }
  
  @Override
  public void onRecordError() {}
  
  @Override
  public void onRecordCancel()
  {
    // An error hides the whole panel. onRecordFinish only shows the same toast and leaves the
    // panel as it is.
    Toast.makeText(this.context, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
    this.activity.recordingPanel.setVisibility(View.GONE);
  }
  
  @Override
  public void onRecordResume()
  {
    this.activity.finishRecording();
    // Resumes the playback that onRecordStart paused, then plays the next queued clip if any.
    PlaybackManager.getInstance(this.context).resume();
    if (PlaybackManager.getInstance(this.context).hasQueuedRequests()) {
      PlaybackManager.getInstance(this.context).playNext();
    }
  }
  
  @Override
  public String getRecordFilePath()
  {
    // The file name is the day as yyyyMMdd, then the current time in milliseconds, plus .spx, so
    // each recording gets its own path.
    long now = System.currentTimeMillis();
    String str = DateFormat.format("yyyyMMdd", now).toString() + "_" + now;
    return CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(3), str + ".spx");
  }
  
  @Override
  public void onRecordStop()
  {
    this.activity.resetRecording();
    this.activity.recordingPanel.setVisibility(View.GONE);
    this.activity.voiceBackgroundView.setBackgroundResource(R.drawable.dialogue_voice_bg);
    // Removes both handler messages posted in onRecordStart, so their updates stop after a reset.
    this.activity.recordHandler.removeMessages(4);
    this.activity.recordHandler.removeMessages(3);
  }
  
  @Override
  public void onRecordStart()
  {
    super.onRecordStart();
    this.activity.recordingWaitView.setVisibility(View.GONE);
    this.activity.recordingVolumeView.setVisibility(View.VISIBLE);
    // Message 3 and message 4, which carries 60 in arg1, are later cancelled together by
    // onRecordStop.
    this.activity.recordHandler.sendEmptyMessage(3);
    Message message = this.activity.recordHandler.obtainMessage();
    message.what = 4;
    message.arg1 = 60;
    this.activity.recordHandler.sendMessage(message);
    this.activity.recordingHintView.setText(R.string.pls_talk);
    // Playback stays paused until onRecordResume resumes it.
    PlaybackManager.getInstance(this.context).pause();
    this.activity.vibrator.vibrate(40L);
  }
  
  @Override
  public void onRecordFinish()
  {
    Toast.makeText(this.context, AudioCallUtils.getNoAudioRecordMessage(), Toast.LENGTH_SHORT).show();
  }
}

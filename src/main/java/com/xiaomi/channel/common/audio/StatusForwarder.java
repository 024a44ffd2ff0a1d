/*
 * Passes each audio event from the playback handler to the activity's local play layout so it can
 * update its state.
 */
package com.xiaomi.channel.common.audio;

class StatusForwarder implements AudioEventListener {

  final RecordClickListener parent;

  StatusForwarder(RecordClickListener listener) {
    parent = listener;
  }

  @Override
  public void onAudioStatus(AudioPlayEvent event) {
    parent.activity.localPlayLayout.updateState(event);
  }
}

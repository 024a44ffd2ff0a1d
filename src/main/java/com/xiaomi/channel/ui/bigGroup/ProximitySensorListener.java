/*
 * Reacts to proximity changes during playback. When the sensor reads 0 and playback is running, it
 * makes the window fullscreen and hides the top bar; any nonzero reading restores both.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.xiaomi.channel.voice.PlaybackManager;

class ProximitySensorListener
  implements SensorEventListener
{
  final MucComposeMessageActivity activity;

  ProximitySensorListener(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  public void onSensorChanged(SensorEvent event)
  {
    // 8: proximity sensor
    if (8 == event.sensor.getType())
    {
      float distance = event.values[0];
      // When lastProximityValue is -1, a first reading of 0 is stored, then matches the check
      // below, so that reading changes nothing.
      if ((Float.compare(this.activity.lastProximityValue, -1.0F) == 0) && (Float.compare(distance, 0.0F) == 0))
        this.activity.lastProximityValue = distance;
      // This works as an if: a repeated reading returns early, so only changes reach the window.
      while (Float.compare(this.activity.lastProximityValue, distance) == 0)
        return;
      this.activity.lastProximityValue = distance;
      if (Float.compare(distance, 0.0F) == 0)
      {
        PlaybackManager playbackManager = PlaybackManager.getInstance(this.activity);
        if (playbackManager.isPlaying())
        {
          // 1024: fullscreen window flag
          this.activity.getWindow().addFlags(1024);
          this.activity.topBar.setVisibility(8);
        }
      }
      else
      {
        this.activity.getWindow().clearFlags(1024);
        this.activity.topBar.setVisibility(0);
      }
    }
  }
}

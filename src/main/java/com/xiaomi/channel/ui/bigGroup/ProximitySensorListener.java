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

  public void onAccuracyChanged(Sensor paramSensor, int paramInt)
  {
  }

  public void onSensorChanged(SensorEvent paramSensorEvent)
  {
    // 8: proximity sensor
    if (8 == paramSensorEvent.sensor.getType())
    {
      float f = paramSensorEvent.values[0];
      // The first reading of 0 only sets the starting value, so the fullscreen change below does
      // not run for it.
      if ((Float.compare(this.activity.lastProximityValue, -1.0F) == 0) && (Float.compare(f, 0.0F) == 0))
        this.activity.lastProximityValue = f;
      // A reading equal to the last one is ignored, so each change acts only once.
      while (Float.compare(this.activity.lastProximityValue, f) == 0)
        return;
      this.activity.lastProximityValue = f;
      // A reading of 0 means something is near the screen. The app goes fullscreen only while a
      // voice clip is playing, and any other reading restores the normal view.
      if (Float.compare(f, 0.0F) == 0)
      {
        PlaybackManager localPlaybackManager = PlaybackManager.getInstance(this.activity);
        if (localPlaybackManager.isPlaying())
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

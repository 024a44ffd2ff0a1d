/*
 * Uses the proximity sensor to cover the screen during audio playback. A reading of 0 while
 * PlaybackManager is playing goes fullscreen and shows the proximity mask, and any other reading
 * clears both. The last reading is kept on the activity, so only a changed reading acts.
 */
package com.xiaomi.channel.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.voice.PlaybackManager;

class ComposeMessageSensorListener implements SensorEventListener {
	final ComposeMessageActivity activity;

    ComposeMessageSensorListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int acc) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_PROXIMITY == event.sensor.getType()) {
            float value = event.values[0];
            
            MyLog.info("the value returned by the cursor: " + value);
            
            // A stored value of -1 marks that nothing has been read yet. A first reading of 0 is
            // only stored and does not show the mask.
            if (Float.compare(activity.lastProximityValue, -1.0f) == 0 && Float.compare(value, 0f) == 0) {
                activity.lastProximityValue = value;
            } else if (Float.compare(activity.lastProximityValue, value) != 0) {
                activity.lastProximityValue = value;
                if (Float.compare(activity.lastProximityValue, 0f) == 0) {
                    // If nothing is playing, the 0 is still stored without showing the mask. A
                    // repeated 0 then cannot show it until the value changes.
                    if (PlaybackManager.getInstance(activity).isPlaying()) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        activity.proximityMask.setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.proximityMask.setVisibility(View.GONE);
                }
            }
        }
	}
}

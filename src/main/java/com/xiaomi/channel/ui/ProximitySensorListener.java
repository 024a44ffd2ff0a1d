package com.xiaomi.channel.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * A proximity sensor event listener that hides the call layout and switches
 * to full screen while the sensor reports near, and restores it otherwise.
 */
class ProximitySensorListener implements SensorEventListener {
    final AudioCallActivity activity;
    /**
    * Constructor with activity as argument.
    * @param activity The activity hosting the sensor listener.
    */
    ProximitySensorListener(AudioCallActivity activity) {
       this.activity = activity;
    }

    //to implement the interface SensorEventListener
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //to implement the interface SensorEventListener
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are ignored.
        if (Sensor.TYPE_PROXIMITY == event.sensor.getType()) {
            float currentValue = event.values[0];
            MyLog.debug("VOIP: the value returned by the cursor: "
                    + currentValue);
            // -1 means no reading yet; a first reading of 0 is only stored, without hiding the
            // layout.
            if (Float.compare(activity.proximityValue, -1.0F) == 0
                    && Float.compare(currentValue, 0.0F) == 0) {
                activity.proximityValue = currentValue;
            } else if (Float.compare(activity.proximityValue, currentValue) != 0) {
                activity.proximityValue = currentValue;
                // Reading 0 (near) hides the call layout and goes full screen; any other value
                // restores both.
                if (Float.compare(currentValue, 0.0F) == 0) {
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.callLayout.setVisibility(View.GONE);
                } else {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.callLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

/*
 * Reacts to proximity readings by rerouting the manager's RecordingThread. A reading of 0 selects
 * the call stream and any other value selects the music stream, but only when the reading differs
 * from the one stored in manager.lastSensorValue.
 */
package com.xiaomi.channel.voice;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.xiaomi.channel.common.utils.MyLog;

class ProximitySensorListener implements SensorEventListener {

    final PlaybackManager manager;

    ProximitySensorListener(PlaybackManager abstractplaybackmanager) {
        manager = abstractplaybackmanager;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if(Sensor.TYPE_PROXIMITY == sensor.getType()) {
            float f = event.values[0];
            MyLog.v((new StringBuilder())
                .append("the value returned by the cursor: ").append(f)
                .toString());

            // A first reading of 0 after registration is only stored, not acted on. Example: from
            // -1, a reading of 0 stores 0 without rerouting, a later 5 routes to music, and 0
            // again routes to the call stream. A first reading of 5 routes to music at once.
            if(Float.compare(manager.lastSensorValue, -1) == 0 && Float.compare(f, 0) == 0) {
                manager.lastSensorValue = f;
                return;
            }
            if(Float.compare(manager.lastSensorValue, f) != 0) {
                manager.lastSensorValue = f;
                if(Float.compare(f, 0) == 0) {
                    // next to ear
                    manager.applyOutputRoute(true);
                } else {
                    // far from ear
                    manager.applyOutputRoute(false);
                }
            }
        }
    }
}

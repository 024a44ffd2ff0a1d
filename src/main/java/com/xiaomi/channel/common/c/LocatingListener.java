/*
 * Receives location updates for a LocationTask and lets only the first onLocationChanged call
 * count. That call marks the task finished and removes its timeout. Unless the task was cancelled,
 * it then reports to the task's listener: a failure, with a toast, for a null location, or
 * otherwise the location found. Provider enable, disable and status events are ignored.
 */
package com.xiaomi.channel.common.c;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

/**
 * 只处理第一次定位回调，把结果转交给 LocationTask 的监听器
 */
class LocatingListener implements LocationListener {
    final LocationTask owner;

    LocatingListener(LocationTask owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The finished flag lives on the task, so later updates are dropped, and so is any update
        // that arrives after something else has set the flag.
        if (owner.finished) {
            return;
        }
        // Set before the cancelled check, so a cancelled task is also marked finished and will not
        // be reported on later.
        owner.finished = true;
        owner.cancelTimeout();
        // Removes the pending timeout runnable from the task's handler, so it cannot report a
        // second result after this one.
        owner.handler.removeCallbacks(owner.timeoutRunnable);

        if (owner.cancelled) {
            return;
        }

        if (location == null) {
            Toast.makeText(owner.context, ResourceIds.location_failed, Toast.LENGTH_SHORT).show();
            owner.listener.onProviderFailed(owner);
        } else {
            // Stored on the task before the listener runs, so the listener can read it back from
            // the task.
            owner.location = location;
            owner.listener.onLocationFound(location, owner);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

/*
 * Writes provider results back into a LocationFinder. When a location is found, it records which
 * provider answered, stops every provider, stores the coordinates in AppGlobals and calls the
 * finder's callback with latitude first, then longitude. Failures are counted, and the callback
 * hears of a failure only when the count reaches the number of providers.
 */
package com.xiaomi.channel.common.c;

import android.location.Location;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;

class LocationResultHandler implements LocationResultListener {
    final LocationFinder owner;

    LocationResultHandler(LocationFinder owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationFound(Location location, LocationProvider provider) {
        owner.activeProvider = provider;
        MyLog.info(provider.getName() + "成功返回位置信息");
        for (LocationProvider p : owner.providers) {
            p.stop();
        }
        
        // Stored globally before the callback runs, so code inside the callback can already read
        // them.
        AppGlobals.longitude = location.getLongitude(); 
        AppGlobals.latitude = location.getLatitude();
        
        owner.callback.onLocationFound(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onProviderFailed(LocationProvider provider) {
        owner.failureCount++;
        // Example: with one provider, the first failure makes the count 1, and 1 >= 1 reports the
        // failure.
        if (owner.failureCount >= owner.providers.length) {
            MyLog.d("tried all locating methods, none works!");
            if (owner.responded) {
                Toast.makeText(owner.activity, ResourceIds.location_failed, Toast.LENGTH_SHORT).show();
            }
            owner.callback.onLocationFailed();
        }

    }
}

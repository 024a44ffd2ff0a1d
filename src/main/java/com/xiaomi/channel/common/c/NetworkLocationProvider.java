/*
 * Binds LocationTask to the platform network provider; apart from the provider name it behaves
 * exactly as the GPS variant.
 */
package com.xiaomi.channel.common.c;

import android.content.Context;
import android.location.LocationManager;

/**
 * Finds the position from cell towers and wifi.
 */
class NetworkLocationProvider extends LocationTask {

    NetworkLocationProvider(Context context) {
        super(context, LocationManager.NETWORK_PROVIDER);
    }
}

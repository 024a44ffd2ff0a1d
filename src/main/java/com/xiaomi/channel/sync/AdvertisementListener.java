package com.xiaomi.channel.sync;

/**
 * Notified when advertisements change; fresh is true after a fetch and false after a cache load.
 */
public interface AdvertisementListener {
    public void onAdvertisementsUpdated(boolean fresh);
}

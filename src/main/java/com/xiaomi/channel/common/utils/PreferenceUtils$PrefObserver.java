package com.xiaomi.channel.common.utils;

public interface PreferenceUtils$PrefObserver {

    /**
     * Receives the changed key and its new value as passed to notifyObservers.
     */
    public void onPreferenceChanged(String key, Object value);
}

/*
 * Notified by OpenAppManager.refresh after every rebuild of the app lists.
 */
package com.xiaomi.channel.openApp;

public interface OpenAppListener {
    void onListUpdated();
}

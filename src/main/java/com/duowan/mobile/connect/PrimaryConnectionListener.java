/*
 * Three argument-free notifications: none passes the channel, only that the primary was connected,
 * lost or changed.
 */
package com.duowan.mobile.connect;

/**
 * Receives primary-channel lifecycle events from ConnectionManager.
 */
public interface PrimaryConnectionListener {
    public void onPrimaryConnected();

    public void onPrimaryEmpty();

    public void onPrimaryChange();
}
